/*
 * Tests creating and joining groups through the screens: the first-launch path from onboarding,
 * creating a group from the drawer, joining with an invite code, and entering an unknown code. The
 * tests check both sides of the link, the group's members map and the user's groups map, plus the
 * current_group and current_group_id preferences that the main screen reads.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTest {

    @Test
    public void groupCreatedOnFirstLaunchOpensMainScreen() {
        // onboard ends on the join screen that a first launch shows; its create button leads to
        // group creation.
        JoinGroupActivity join = onboard("Ann", "555 0101");
        click(join, R.id.btn_create_new_group);
        CreateGroupActivity create = next(join, CreateGroupActivity.class);
        type(create, R.id.edt_group_name, "Family");
        click(create, R.id.btn_create_group);

        MainActivity main = next(create, MainActivity.class);
        String uid = pref("user_id");
        String gid = pref("current_group_id");
        Map<?, ?> group = (Map<?, ?>) read("life360/groups/" + gid);
        assertEquals("Family", group.get("name"));
        assertEquals("icon", group.get("icon"));
        assertEquals(Collections.singletonMap(uid, true), group.get("members"));
        // The generated code must be eight digits with no leading zero, for example 31415926.
        assertTrue(((String) group.get("group_code")).matches("[1-9][0-9]{7}"));
        assertEquals(true, read("life360/users/" + uid + "/groups/" + gid));
        assertEquals("Family", main.getSupportActionBar().getTitle());
    }

    @Test
    public void groupFromDrawerNeedsNameAndClosesAfterCreating() {
        // Not a first launch: a stored user id lets MainActivity open directly.
        prefs("user_id", addUser("Ann", "555 0101", "0,0"));
        MainActivity main = open(MainActivity.class, null);
        drawer(main, R.id.create_group);
        CreateGroupActivity create = next(main, CreateGroupActivity.class);

        // An empty name must only show a toast; no group id is stored and the screen stays open.
        click(create, R.id.btn_create_group);
        assertEquals("Enter group name.", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("current_group_id"));
        assertFalse(create.isFinishing());

        type(create, R.id.edt_group_name, "Work");
        click(create, R.id.btn_create_group);
        assertEquals("Work", read("life360/groups/" + pref("current_group_id") + "/name"));
        assertTrue(create.isFinishing());
        // After creating from the drawer, the screen only finishes and returns to the existing
        // main screen; it opens no new one.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void joinByCodeRightAfterOnboarding() {
        String gid = addGroup("Hikers", "31415926", addUser("Bob", "555 0102", "1,2"));
        JoinGroupActivity join = onboard("Ann", "555 0101");
        // Clearing the static main-screen reference forces the join to start MainActivity itself.
        MainActivity.instance = null; // as in a new process: no main screen was made yet

        // The spaces around the code are expected to be trimmed before lookup.
        type(join, R.id.edt_invite_code, " 31415926 ");
        click(join, R.id.btn_submit);

        MainActivity main = next(join, MainActivity.class);
        // The user_joined extra set by the join screen makes the main screen greet the user with
        // the group name.
        assertTrue(main.getIntent().getBooleanExtra("user_joined", false));
        assertTrue(ShadowToast.showedToast("You joined Hikers"));
        String uid = pref("user_id");
        assertEquals(true, read("life360/users/" + uid + "/groups/" + gid));
        assertEquals(true, read("life360/groups/" + gid + "/members/" + uid));
        assertEquals("Hikers", pref("current_group"));
        assertEquals(gid, pref("current_group_id"));
        assertEquals("Hikers", main.getSupportActionBar().getTitle());
    }

    @Test
    public void unknownCodeFromDrawerChangesNothing() {
        String uid = addUser("Ann", "555 0101", "0,0");
        prefs("user_id", uid);
        MainActivity main = open(MainActivity.class, null);
        drawer(main, R.id.join_group);
        JoinGroupActivity join = next(main, JoinGroupActivity.class);
        // not the first launch: a toolbar, no create button
        assertNotNull(join.getSupportActionBar());
        assertEquals(View.INVISIBLE, join.findViewById(R.id.btn_create_new_group).getVisibility());

        // No group has this code, so submitting must not navigate, finish or write any groups for
        // the user.
        type(join, R.id.edt_invite_code, "00000000");
        click(join, R.id.btn_submit);
        assertNull(shadowOf(join).getNextStartedActivity());
        assertFalse(join.isFinishing());
        assertNull(read("life360/users/" + uid + "/groups"));
    }
}
