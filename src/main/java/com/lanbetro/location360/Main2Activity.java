/*
 * Main screen with a navigation drawer, showing the current group's name from the shared
 * preferences as the toolbar title. onCreate sets up the drawer first, because that is where
 * drawerLayout is assigned, which the ActionBarDrawerToggle built afterwards needs. It then
 * attaches a Firebase child listener that collects the names of every group listing this user as a
 * member into groupList. The listener is removed in onDestroy. A static instance lets other
 * screens reach the activity and change its title. onResume re-reads the title so a group chosen
 * elsewhere shows on return.
 */
package com.lanbetro.location360;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main2Activity extends AppCompatActivity {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mDatabaseref;
    /**
     * Kept as fields so onDestroy can detach the exact listener that getUsersGroups attached.
     */
    private Query groupsQuery;
    private ChildEventListener groupsListener;
    ArrayList<String> navDrawerlist = new ArrayList<String>();
    List<String> myGroups;
    Spinner sp;
    private Map<String,String> listMembers;
    private DatabaseReference ref;
    Button btnGetMember;
    Group group;
    private HashMap<String, String> groups;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    String value = "true";
    String[] langs = { "My Friend Groups 1","G2"};
    ArrayList<String> groupList;
    /**
     * Holds the most recently created instance; getInstance returns it, or null before any has
     * been created.
     */
    public static Main2Activity instance;
    public static String grpName;
    String title;
    SharedPreferenceManager prefManager;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
       instance = this;

        mDatabaseref = FirebaseDatabase.getInstance().getReference();

        prefManager = new SharedPreferenceManager(Main2Activity.this);
        listMembers = new HashMap<>();
        groupList = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Showing the home-as-up button gives the drawer toggle a place for its icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before the toggle is built below, because this is where drawerLayout gets its
        // value.
        initNavigationDrawer();
        prefManager.connectDB();
        title = prefManager.getString("current_group");
        uid = prefManager.getString("user_id");
        prefManager.closeDB();

        getSupportActionBar().setTitle(title);
       System.out.println("kim onMain title = "+title);

        // The child listener stays attached until onDestroy. onChildAdded fires once per matching
        // group already present and again for each one added later, so groupList keeps growing.
        getUsersGroups(uid);

        // This normally prints an empty list. Firebase delivers onChildAdded on the main thread,
        // which cannot happen until onCreate returns.
        System.out.println("on_create grplist = "+groupList.toString());

        groups = new HashMap<>();
        listDataHeader = new ArrayList<>();

        // The two strings are the accessibility descriptions for opening and closing. The toggle
        // links the toolbar's home button to the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.opendrawer,
                R.string.closedrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
    }

    public void initNavigationDrawer(){
        NavigationView navigationView = findViewById(R.id.navigation_view);

        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        int id = menuItem.getItemId();

                       // create_group shows a toast and closes the drawer, join_group only shows a
                       // toast, and logout finishes this activity.
                       switch(id){
                           case R.id.create_group:
                               Toast.makeText(getApplicationContext(), "Home", Toast.LENGTH_SHORT).show();
                               drawerLayout.closeDrawers();
                               break;
                           case R.id.join_group:
                               Toast.makeText(getApplicationContext(), "Settings", Toast.LENGTH_SHORT).show();
                               break;

                           case R.id.logout:
                               finish();
                                break;
                            default:
                                break;
                            }

                       return true;

                    }
                });


        // Initializing Drawer Layout
         drawerLayout = findViewById(R.id.drawer);
        Toast.makeText(getApplicationContext(), "Groups", Toast.LENGTH_SHORT).show();

    }

    /**
     * Called after state restore, so syncState makes the toggle icon match whether the drawer was
     * left open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes home-button clicks to open or close the drawer; any other item falls
        // through.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isNavDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }
    protected void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }
    /**
     * Maps drawer positions to screens: 0 create group, 1 join group, 2 my groups. Any other
     * position opens nothing.
     */
    private void selectItem(int position) {

        // update the main content by replacing fragments
        Fragment fragement = null;
        switch (position) {
            case 0:
                Intent creategrpIntent = new Intent(Main2Activity.this,CreateGroupActivity.class);
                startActivity(creategrpIntent);
                break;
            case 1:
                Intent joingrpIntent = new Intent(Main2Activity.this,JoinGroupActivity.class);
                startActivity(joingrpIntent);
                break;
            case 2:
                Intent mygrpsIntent = new Intent(Main2Activity.this,MyGroupsActivity.class);
                startActivity(mygrpsIntent);
                break;

            default:
                break;
        }

        if (fragement != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragement).commit();
            assert getSupportActionBar() != null;
        } else {
            // error in creating fragment
            Log.e("GplusSignInActivity", "Error in creating fragment");
        }
    }


    public void getUsersGroups(String uid){
        // Matches groups whose members/uid child equals true. For example, with uid u1, a group
        // whose members are {u1: true, u2: true} matches, while one without u1 does not.
        groupsQuery = mDatabaseref.child("life360/groups").orderByChild("members/"+uid).equalTo(true);
        groupsListener = groupsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                System.out.println();
                System.out.println("getUsersGroups onChildAdded = "+dataSnapshot);
                // A group with no name child yields null here, and that null is still added to
                // groupList.
                String str = (String)dataSnapshot.child("name").getValue();
                System.out.println("on_ChildAdded str = "+str);
                groupList.add(str);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                System.out.println("getUsersGroups onChildChanged = "+dataSnapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
    public static Main2Activity getInstance(){
        return instance;
    }
    /**
     * A String argument picks this overload, which writes straight to the action bar title. The
     * title field used in the log is left unchanged.
     */
    public void setTitle(String titlestr){
        getSupportActionBar().setTitle(titlestr);
        System.out.println("kim setTitle title = "+title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefManager.connectDB();
        // Re-reading current_group on every resume picks up a group chosen in JoinGroupActivity
        // while this screen was in the background.
        getSupportActionBar().setTitle(prefManager.getString("current_group"));
        prefManager.closeDB();
        System.out.println("kim onResume title = "+title);


    }

    @Override
    protected void onDestroy() {
        // The groups listener from getUsersGroups stops with the screen.
        groupsQuery.removeEventListener(groupsListener);
        super.onDestroy();
    }

    public void createGroup(){

        /**
        *Firebase DB Call
        */
        ref = FirebaseDatabase.getInstance().getReference("life360/groups");
        /**
         * Generate the uuid for our group
         */
        final String group_id=ref.push().getKey();

        Map<String,Boolean> member = new HashMap<String,Boolean>();
        member.put("jordan",true);
        // The member map is the new group's members node.
        ref.child(group_id).child("members").setValue(member);

    }

    public void addMember(){
        Map<String,Boolean> member = new HashMap<String,Boolean>();
        member.put("jordan",true);
        new Group(value);
        // The member joins the current group.
        prefManager.connectDB();
        String group_id = prefManager.getString("current_group_id");
        prefManager.closeDB();
        // updateChildren merges this entry into the existing members, leaving the other members of
        // the current group in place.
        mDatabaseref.child("life360/groups/"+group_id+"/members").updateChildren(new HashMap<String, Object>(member));
    }

}
