/*
 * Gives the Robolectric tests shared steps: opening activities and following the one an activity
 * started, typing and clicking, driving the navigation drawer, and reading and writing preferences
 * and database paths. Every step that can post work runs the main looper until it is idle, so
 * callbacks have fired before a test asserts. Tests put their data straight into the database and
 * preferences, then drive the screens as a user would.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: screens opened as the app opens them, a person's taps, and the data as the
 * app keeps it (preferences through SharedPreferenceManager, records in the database).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs every task queued on the main looper, including database callbacks delivered there.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume and makes the activity visible; idle then lets the
        // work those steps posted finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given one started, with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next started activity off the shadow's queue, so each started intent can be
        // followed once. The assertions fail if nothing was started or a different screen was.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /**
     * Does not idle; the click that usually follows does.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        idle();
    }

    /**
     * Acts as if the drawer item were tapped, without opening the drawer.
     */
    static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** A new user through the onboarding screen; returns the join screen that it opens. */
    static JoinGroupActivity onboard(String name, String phone) {
        // A null intent opens the screen as a fresh launch would.
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        type(profile, R.id.edt_user_name, name);
        type(profile, R.id.edt_phone_number, phone);
        click(profile, R.id.btn_next);
        return next(profile, JoinGroupActivity.class);
    }

    static String pref(String key) {
        // Uses the application context, so it reaches the same preferences file the screens use.
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        preferences.connectDB();
        String value = preferences.getString(key);
        preferences.closeDB();
        return value;
    }

    /**
     * Takes key and value pairs; for example, prefs("user_id", "u1", "current_group", "Home") sets
     * two keys. An odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    static void prefs(String... keysAndValues) {
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        preferences.connectDB();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            preferences.setString(keysAndValues[i], keysAndValues[i + 1]);
        }
        preferences.closeDB();
    }

    /**
     * The array lets the anonymous listener hand the value back. It is set only if the callback
     * ran during idle, so an unanswered read returns null, the same as an absent path.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static String addUser(String name, String phone, String location) {
        // push makes a new unique child key under life360/users, and that key is the returned uid.
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("life360/users").push();
        // Email stays null, the version and token are fixed, and location must be "lat,lng" text.
        user.setValue(new User(location, name, null, phone, "1.0", "token"));
        idle();
        return user.getKey();
    }

    /** A group with the given members, linked on both sides as a join links them. */
    static String addGroup(String name, String code, String... uids) {
        // Only takes a fresh key; nothing is written at that reference until updateChildren below.
        String gid = FirebaseDatabase.getInstance().getReference("life360/groups").push().getKey();
        Map<String, Object> values = new HashMap<>();
        values.put("groups/" + gid + "/name", name);
        values.put("groups/" + gid + "/icon", "icon");
        values.put("groups/" + gid + "/group_code", code);
        for (String uid : uids) {
            values.put("groups/" + gid + "/members/" + uid, true);
            values.put("users/" + uid + "/groups/" + gid, true);
        }
        // One multi-path update under life360 writes the group's fields, its members map and each
        // user's groups/<gid> flag together.
        FirebaseDatabase.getInstance().getReference("life360").updateChildren(values);
        idle();
        return gid;
    }

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkConnection.isNetworkAvailable returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The network settings alert shows; it is dismissed so that the next one can be seen. */
    static void assertSettingsAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a support AlertDialog that is still showing.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        dialog.dismiss();
    }
}
