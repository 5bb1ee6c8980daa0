/*
 * Checks onboarding through the AppTest helpers. A new user's name and phone must land both in the
 * database under life360/users/<user_id> and in preferences, and the join screen must open in its
 * first-launch form. A user who has already onboarded and reopens the profile screen must be sent
 * on to MainActivity with the stored profile kept.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.junit.Test;

public class OnboardingTest extends AppTest {

    @Test
    public void newUserIsStoredAndSentToFirstLaunchJoinScreen() {
        JoinGroupActivity join = onboard("Ann", "555 0101");

        Map<?, ?> user = (Map<?, ?>) read("life360/users/" + pref("user_id"));
        assertEquals("0,0", user.get("current_location"));
        assertEquals("Ann", user.get("name"));
        assertEquals("555 0101", user.get("phone"));
        assertEquals("1.0", user.get("app_version"));
        assertNotNull(user.get("device_token"));
        assertEquals("Ann", pref("user_name"));
        assertEquals("555 0101", pref("user_phone"));
        // first launch: the create button, no toolbar
        assertEquals(View.VISIBLE, join.findViewById(R.id.btn_create_new_group).getVisibility());
        assertNull(join.getSupportActionBar());
    }

    @Test
    public void onboardedUserGoesStraightToMainScreenAndKeepsProfile() {
        onboard("Ann", "555 0101");

        // A second launch of the profile screen after onboarding is expected to hand over to
        // MainActivity and finish itself, leaving the saved name and phone untouched.
        UserProfileActivity again = open(UserProfileActivity.class, null);
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("Ann", pref("user_name"));
        assertEquals("555 0101", pref("user_phone"));
    }
}
