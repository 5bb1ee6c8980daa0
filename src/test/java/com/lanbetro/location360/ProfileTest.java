/*
 * Drives the profile and group screens against the database and preferences set up through
 * AppTest's helpers. Each test seeds users and groups with addUser and addGroup, whose returned
 * keys become database paths and intent extras, and caches the signed-in user with prefs. It then
 * opens a screen and checks database nodes, cached preferences, list adapters or the next started
 * intent. One test destroys screens and then writes, to prove nothing still reacts; another goes
 * offline and expects each screen to show the settings alert and write nothing.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTest {

    @Test
    public void editProfileSavesNameAndPhone() {
        String uid = addUser("Ann", "555 0101", "0,0");
        prefs("user_id", uid, "user_name", "Ann", "user_phone", "555 0101");
        // The form is expected to come up already filled from the cached user_name and user_phone.
        EditUserProfileActivity edit = open(EditUserProfileActivity.class, null);
        assertEquals("Ann", text(edit, R.id.edt_user_name));
        assertEquals("555 0101", text(edit, R.id.edt_phone_number));

        type(edit, R.id.edt_user_name, "Anna");
        type(edit, R.id.edt_phone_number, "555 0199");
        click(edit, R.id.btn_save);
        assertEquals("Anna", read("life360/users/" + uid + "/name"));
        assertEquals("555 0199", read("life360/users/" + uid + "/phone"));
        assertEquals("Anna", pref("user_name"));
        assertEquals("555 0199", pref("user_phone"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editProfileTakesUncachedPhoneFromDatabaseAndCancels() {
        String uid = addUser("Ann", "555 0101", "0,0");
        // user_phone is left uncached, so the phone field can only have been filled from the
        // user's database node.
        prefs("user_id", uid, "user_name", "Ann");
        EditUserProfileActivity edit = open(EditUserProfileActivity.class, null);
        assertEquals("555 0101", text(edit, R.id.edt_phone_number));

        click(edit, R.id.btn_cancel);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void myGroupsListsTheUsersGroupsAndOpensOne() {
        String ann = addUser("Ann", "555 0101", "0,0");
        String gid = addGroup("Family", "20000005", ann);
        // Eve's group must stay out of Ann's list, which the count of one proves.
        addGroup("Strangers", "20000006", addUser("Eve", "555 0103", "0,0"));
        prefs("user_id", ann);
        MyGroupsActivity groups = open(MyGroupsActivity.class, null);

        ListView list = (ListView) groups.findViewById(R.id.listview_my_groups);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family", list.getAdapter().getItem(0));
        // The click goes to the row view that the adapter builds, so that view itself needs a
        // click listener; the list's item-click listener plays no part.
        list.getAdapter().getView(0, null, list).performClick();
        Intent members = shadowOf(groups).getNextStartedActivity();
        assertEquals(MembersInSelectedGrpActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(gid, members.getStringExtra("gid"));
        assertEquals("Family", members.getStringExtra("gname"));
    }

    @Test
    public void groupMembersAreListedByName() {
        String gid = addGroup("Family", "20000007", addUser("Ann", "555 0101", "0,0"), addUser("Bob", "555 0102", "0,0"));
        // Eve is in no group and must not be listed; comparing sets lets Ann and Bob arrive in
        // either order.
        addUser("Eve", "555 0103", "0,0");
        MembersInSelectedGrpActivity members = open(MembersInSelectedGrpActivity.class,
                new Intent().putExtra("gid", gid).putExtra("gname", "Family"));

        assertEquals("Family", text(members, R.id.toolbar_title));
        ListAdapter list = ((ListView) members.findViewById(R.id.list_member)).getAdapter();
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob")), new HashSet<>(Arrays.asList(list.getItem(0), list.getItem(1))));
        assertEquals(2, list.getCount());
    }

    @Test
    public void closedScreensStopFollowingTheDatabase() {
        String ann = addUser("Ann", "555 0101", "0,0");
        String gid = addGroup("Family", "20000011", ann);
        prefs("user_id", ann, "current_group", "Family", "current_group_id", gid);
        ActivityController<MyGroupsActivity> groups = Robolectric.buildActivity(MyGroupsActivity.class).setup();
        ActivityController<MembersInSelectedGrpActivity> members = Robolectric.buildActivity(MembersInSelectedGrpActivity.class,
                new Intent().putExtra("gid", gid).putExtra("gname", "Family")).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Main2Activity> main2 = Robolectric.buildActivity(Main2Activity.class).setup();
        idle();
        // Captured after idle(), so these are the adapters and map view in place once setup has
        // settled.
        ListAdapter groupList = ((ListView) groups.get().findViewById(R.id.listview_my_groups)).getAdapter();
        ListAdapter memberList = ((ListView) members.get().findViewById(R.id.list_member)).getAdapter();
        // The content frame holds a SupportMapFragment whose view is a TextView listing the map's
        // target and markers, so the map can be checked as text.
        TextView map = (TextView) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        for (ActivityController<?> screen : Arrays.asList(groups, members, main, main2)) {
            // Once destroyed, a screen should have dropped whatever it was listening to before the
            // writes below.
            screen.pause().stop().destroy();
        }

        write("life360/users/" + ann + "/current_location", "9,9");
        addGroup("Trips", "20000012", ann);
        // Identity is compared, not contents: the check fails only if something set a new adapter
        // on the list after teardown.
        assertSame(groupList, ((ListView) groups.get().findViewById(R.id.listview_my_groups)).getAdapter());
        assertSame(memberList, ((ListView) members.get().findViewById(R.id.list_member)).getAdapter());
        // The submenu of drawer item 6 must still hold one entry, although Ann now has a second
        // group.
        assertEquals(1, ((NavigationView) main.get().findViewById(R.id.navigation_view)).getMenu().getItem(6).getSubMenu().size());
        // A marker for the new location would print as lat/lng: (9.0,9.0) through LatLng.toString,
        // so its absence shows the map ignored the write.
        assertFalse(map.getText().toString().contains("(9.0,9.0)"));
        assertEquals(1, main2.get().groupList.size());
    }

    @Test
    public void withoutNetworkScreensShowSettingsAlertAndWriteNothing() {
        String uid = addUser("Ann", "555 0101", "0,0");
        // offline() comes first, so each action below is expected to stop at the settings alert.
        offline();

        UserProfileActivity profile = open(UserProfileActivity.class, null);
        type(profile, R.id.edt_user_name, "Bob");
        click(profile, R.id.btn_next);
        assertSettingsAlert();
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals("", pref("user_id"));

        // Ann is signed in only now, after the profile check, so the remaining screens have a user
        // to act for.
        prefs("user_id", uid);
        CreateGroupActivity create = open(CreateGroupActivity.class, null);
        type(create, R.id.edt_group_name, "Work");
        click(create, R.id.btn_create_group);
        assertSettingsAlert();
        assertEquals("", pref("current_group_id"));

        EditUserProfileActivity edit = open(EditUserProfileActivity.class, null);
        type(edit, R.id.edt_user_name, "Anna");
        click(edit, R.id.btn_save);
        assertSettingsAlert();
        assertEquals("Ann", read("life360/users/" + uid + "/name"));
        assertFalse(edit.isFinishing());

        // My Groups is expected to show the alert on opening alone, with no click.
        open(MyGroupsActivity.class, null);
        assertSettingsAlert();
    }
}
