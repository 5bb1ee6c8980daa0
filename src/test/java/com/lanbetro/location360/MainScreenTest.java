/*
 * Tests the main screens against data set up directly: the drawer's Groups submenu and group
 * switching, the map's members and how it reacts to database changes and to the location
 * broadcast, the invite code and its share intent, createGroup and addMember on both main
 * activities, and Main2Activity's start-up and logout. The map fragment's view is cast to a
 * TextView here, so markers and camera moves are checked as text.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {

    @Test
    public void drawerListsGroupsAndSwitchesCurrentGroup() {
        String uid = addUser("Ann", "555 0101", "0,0");
        String home = addGroup("Home", "20000001", uid);
        String work = addGroup("Work", "20000002", uid);
        prefs("user_id", uid, "current_group", "Home", "current_group_id", home);
        MainActivity main = open(MainActivity.class, null);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // Kept to check that switching groups puts a new map fragment into content_frame.
        Fragment homeMap = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // Groups is expected as the seventh drawer item, its six-character title coloured green by
        // a span.
        MenuItem groups = menu.getItem(6);
        assertEquals("Groups", groups.getTitle().toString());
        ForegroundColorSpan[] colour = ((Spanned) groups.getTitle()).getSpans(0, 6, ForegroundColorSpan.class);
        assertEquals(main.getResources().getColor(R.color.green), colour[0].getForegroundColor());
        assertEquals(2, groups.getSubMenu().size());
        // The submenu order is not fixed, so Work is looked for at either position.
        MenuItem workItem = groups.getSubMenu().getItem(0);
        if (!"Work".contentEquals(workItem.getTitle())) {
            workItem = groups.getSubMenu().getItem(1);
        }
        ((MenuBuilder) menu).performItemAction(workItem, 0);
        idle();

        assertEquals("Work", pref("current_group"));
        assertEquals(work, pref("current_group_id"));
        assertEquals("Work", main.getSupportActionBar().getTitle());
        Fragment workMap = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(workMap instanceof MainMapFragment);
        assertNotSame(homeMap, workMap);

        // later changes rebuild the one "Groups" submenu
        addGroup("Trips", "20000008", uid);
        write("life360/groups/" + home + "/members/" + uid, null);
        // Adding Trips and removing Home leaves Work and Trips, two entries, with still seven
        // top-level items.
        assertEquals(7, menu.size());
        assertEquals(2, menu.getItem(6).getSubMenu().size());
    }

    @Test
    public void mapShowsMembersAndFollowsLocationService() {
        String ann = addUser("Ann", "555 0101", "52.1,4.3");
        String bob = addUser("Bob", "555 0102", "48.8,2.3");
        // Eve belongs to no group, so she must not appear on the map.
        addUser("Eve", "555 0103", "1.0,1.0");
        String gid = addGroup("Family", "20000003", ann, bob);
        prefs("user_id", ann, "current_group", "Family", "current_group_id", gid);
        MainActivity main = open(MainActivity.class, null);

        // The map fragment's view is read as a TextView that describes its markers.
        TextView map = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(map.getText().toString().contains("Ann at lat/lng: (52.1,4.3)"));
        assertTrue(map.getText().toString().contains("Bob at lat/lng: (48.8,2.3)"));
        assertFalse(map.getText().toString().contains("Eve"));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(LocationChangedService.class.getName(), service.getComponent().getClassName());

        // A database change must redraw the markers without reopening the screen.
        write("life360/users/" + bob + "/current_location", "48.9,2.4");
        assertTrue(map.getText().toString().contains("Bob at lat/lng: (48.9,2.4)"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(4.9);
        // Broadcast from a separately built service instance; the map's receiver picks it up by
        // its action.
        Robolectric.buildService(LocationChangedService.class).create().get().sendBroadcast(fix);
        idle();
        assertTrue(map.getText().toString().startsWith("Map centred on lat/lng: (52.5,4.9)"));
    }

    @Test
    public void inviteShowsAndSharesGroupCode() {
        String uid = addUser("Ann", "555 0101", "0,0");
        prefs("user_id", uid, "current_group", "Family", "current_group_id", addGroup("Family", "20000004", uid));
        MainActivity main = open(MainActivity.class, null);
        drawer(main, R.id.invite_member);
        InviteMemberActivity invite = next(main, InviteMemberActivity.class);
        assertEquals("20000004", text(invite, R.id.txt_invite_code));

        click(invite, R.id.btn_share);
        // The share goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("20000004", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mainScreensCreateGroupsAndAddMembersToCurrentGroup() {
        String uid = addUser("Ann", "555 0101", "0,0");
        String gid = addGroup("Family", "20000010", uid);
        prefs("user_id", uid, "current_group", "Family", "current_group_id", gid);
        MainActivity main = open(MainActivity.class, null);
        main.createGroup();
        main.addMember();
        Main2Activity main2 = open(Main2Activity.class, null);
        main2.createGroup();
        main2.addMember();
        idle();

        // The assertions expect addMember to add alex or jordan to the current group, and each
        // createGroup to add a group holding only a members map with that id.
        assertEquals(true, read("life360/groups/" + gid + "/members/alex"));
        assertEquals(true, read("life360/groups/" + gid + "/members/jordan"));
        Map<?, ?> groups = (Map<?, ?>) read("life360/groups");
        assertTrue(groups.containsValue(Collections.singletonMap("members", Collections.singletonMap("alex", true))));
        assertTrue(groups.containsValue(Collections.singletonMap("members", Collections.singletonMap("jordan", true))));
    }

    @Test
    public void secondMainScreenOpensOnCurrentGroup() {
        String uid = addUser("Ann", "555 0101", "0,0");
        addGroup("Family", "20000009", uid);
        // Only the group name is stored here; current_group_id is not set.
        prefs("user_id", uid, "current_group", "Family");
        Main2Activity main2 = open(Main2Activity.class, null);
        assertEquals("Family", main2.getSupportActionBar().getTitle());
        // groupList is expected to hold exactly the current group's name.
        assertEquals(Collections.singletonList("Family"), main2.groupList);

        drawer(main2, R.id.logout);
        // Logout from the drawer must finish the screen.
        assertTrue(main2.isFinishing());
    }
}
