/*
 * Runs the app's main screen, which shows a map fragment under a toolbar and has a navigation
 * drawer with fixed actions plus a live list of the user's groups. In onCreate, a Firebase
 * Realtime Database query on life360/groups selects groups whose members/<uid> is true, and its
 * listener fills the groups map (group id to name) and rebuilds the drawer's Groups submenu. The
 * drawer's selection listener reads that same map to turn a tapped group title back into an id. It
 * then stores the id and name in SharedPreferenceManager and swaps in a fresh map fragment. The
 * toolbar title comes from the stored "current_group" value in onCreate and again in each
 * onResume. The query listener stays attached from onCreate until onDestroy.
 */
package com.lanbetro.location360;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	NavigationView navigationView;
	/**
	 * Group id to group name for the current user, rebuilt on each query delivery and searched by
	 * value when a group is picked in the drawer.
	 */
	private HashMap<String, String> groups;
	private DatabaseReference mDatabaseref;
	private Query groupsQuery;
	private ValueEventListener groupsListener;

	ArrayList<String> groupList;
	boolean isUserJoinedGroup;
	ArrayList<String> navDrawerlist = new ArrayList();
	/**
	 * Set to the newest instance in onCreate and never cleared here, so it stays null until the
	 * first onCreate.
	 */
	public static MainActivity instance;

	SpinnerAdapter spAdapter;
	Spinner sp;

	private DatabaseReference ref;
	Group group;
	String value = "true";
	SharedPreferenceManager prefManager;

	String title, uid;
	/**
	 * Group ids copied from groups' key set, in the HashMap's iteration order, after each
	 * non-empty delivery.
	 */
	String[] mKeys;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	List<String> myGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		mDatabaseref = FirebaseDatabase.getInstance().getReference();
		prefManager = new SharedPreferenceManager(this);

		groupList = new ArrayList<String>();
		// A caller sets "user_joined"; it defaults to false and is forwarded to the map fragment
		// under a different key, "is_user_joined".
		isUserJoinedGroup = getIntent().getBooleanExtra("user_joined", false);
		System.out.println("on_create on_spinner_selected isUserJoinedGroup = " + isUserJoinedGroup);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		drawerLayout = findViewById(R.id.drawer);
		navigationView = findViewById(R.id.navigation_view);
		// The fragment is only added on first creation; after recreation the fragment manager
		// restores the existing one, so adding another would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment fragment = new MainMapFragment();
			if (isUserJoinedGroup) {
				System.out.println("in main = " + isUserJoinedGroup);
				final Bundle bundle = new Bundle();
				bundle.putBoolean("is_user_joined", isUserJoinedGroup);
				fragment.setArguments(bundle);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "Home").commit();
		}

		// Preference reads in this class are always bracketed by connectDB and closeDB.
		prefManager.connectDB();
		title = prefManager.getString("current_group");
		uid = prefManager.getString("user_id");
		prefManager.closeDB();
		getSupportActionBar().setTitle(title);

		System.out.println("robin onMain title = " + title + " uid = " + uid);

		groups = new HashMap<String, String>();
		listDataHeader = new ArrayList<String>();

		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.opendrawer, R.string.closedrawer) {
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

		myGroups = new ArrayList<>();
		// Fires once with every group whose members/<uid> is true, and again on each later change
		// until onDestroy. Each delivery rebuilds navDrawerlist, groups, myGroups and the "Groups"
		// submenu.
		groupsQuery = mDatabaseref.child("life360/groups").orderByChild("members/" + uid).equalTo(true);
		groupsListener = groupsQuery.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				navDrawerlist.clear();
				groups.clear();
				myGroups.clear();
				// The "Groups" submenu is the only drawer item without an id.
				navigationView.getMenu().removeItem(Menu.NONE);
				// An empty result leaves the lists empty and adds no submenu; mKeys then keeps
				// whatever it held before.
				if (dataSnapshot.getValue() != null) {
					System.out.println("in mygroups = " + dataSnapshot);
					String str = (String) dataSnapshot.child("name").getValue();
					System.out.println("in mygroups str = " + str);

					// The value is a map keyed by group id, each entry being that group's own map
					// of fields such as "name".
					Map<String, Object> result = (HashMap<String, Object>) dataSnapshot.getValue();
					Iterator it;

					ArrayList<String> name = new ArrayList<String>();
					it = result.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> pair = (Map.Entry) it.next();
						HashMap<String, String> values = (HashMap<String, String>) pair.getValue();
						System.out.println("in mygroups str = " + values.get("name"));
						navDrawerlist.add(values.get("name"));
						groups.put(pair.getKey(), values.get("name"));
						myGroups.add(values.get("name"));
					}
					System.out.println("in_main groups = " + groups);

					// The submenu is rebuilt from myGroups, so two groups with the same name show
					// as two identical items.
					SubMenu topChannelMenu = navigationView.getMenu().addSubMenu("Groups");
					for (String gp : myGroups) {
						topChannelMenu.add(gp);
					}
					// color the groups header green
					MenuItem menuItem = navigationView.getMenu().getItem(6);
					SpannableString s = new SpannableString(menuItem.getTitle());
					// Flag 0 applies the span with no special inclusion rules, colouring the whole
					// title from 0 to its length.
					s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, s.length(), 0);
					menuItem.setTitle(s);

					mKeys = groups.keySet().toArray(new String[groups.size()]);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		initNavigationDrawer();


	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the drawer indicator to the drawer's current open or closed state once the view
		// state has been restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; any other item falls
		// through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public void initNavigationDrawer() {

		// Only checked when assertions are enabled; navigationView is found in onCreate before
		// this call.
		assert navigationView != null;
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				int id = menuItem.getItemId();
				switch (id) {
					case R.id.create_group:
						Intent creategrpIntent = new Intent(MainActivity.this, CreateGroupActivity.class);
						startActivity(creategrpIntent);
						drawerLayout.closeDrawers();
						break;
					case R.id.join_group:
						Intent joingrpIntent = new Intent(MainActivity.this, JoinGroupActivity.class);
						startActivity(joingrpIntent);
						break;
					case R.id.edit_profile:
						Intent editProfile = new Intent(MainActivity.this, EditUserProfileActivity.class);
						startActivity(editProfile);
						break;
					case R.id.settings:
						Intent mygrpsIntent = new Intent(MainActivity.this, MyGroupsActivity.class);
						startActivity(mygrpsIntent);
						break;
					case R.id.invite_member:
						Intent inviteIntent = new Intent(MainActivity.this, InviteMemberActivity.class);
						startActivity(inviteIntent);
						break;
					case R.id.logout:
						// Only ends this activity.
						finish();
						break;
					// Items with none of the fixed ids are the group titles added to the Groups
					// submenu.
					default:
						System.out.println("group name = " + menuItem.getTitle());
						String key = null;
						Fragment fragment = new MainMapFragment();
						// The new fragment gets no arguments, so the "is_user_joined" flag from
						// onCreate is not passed on here.
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "Home").commit();
						// Matches on the displayed name; with duplicate names the first match in
						// HashMap order wins, and with no match key stays null and null is stored.
						for (Map.Entry<String, String> entry : groups.entrySet()) {
							if ((menuItem.getTitle()).equals(entry.getValue())) {
								key = entry.getKey();
								System.out.println("key of value = " + key);
								break;
							}
						}
						prefManager.connectDB();
						prefManager.setString("current_group_id", key);
						prefManager.setString("current_group", menuItem.getTitle().toString());
						prefManager.closeDB();
						// Calls the String overload below, which sets only the action bar title.
						setTitle(menuItem.getTitle().toString());
						drawerLayout.closeDrawers();
				}
				return true;

			}
		});

		Toast.makeText(getApplicationContext(), "Groups", Toast.LENGTH_SHORT).show();

		System.out.println("in_main spinner = " + groups);

	}

	/**
	 * Attaches a child listener that appends each matching group's name to groupList as it
	 * arrives; changes are only logged, removals leave groupList as it is, and the listener is
	 * never detached here.
	 */
	public void getUsersGroups(String uid) {
		mDatabaseref.child("life360/groups").orderByChild("members/" + uid).equalTo(true).addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				System.out.println();
				System.out.println("getUsersGroups onChildAdded = " + dataSnapshot);
				String str = (String) dataSnapshot.child("name").getValue();
				System.out.println("on_ChildAdded str = " + str);
				groupList.add(str);

			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				System.out.println("getUsersGroups onChildChanged = " + dataSnapshot);
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public void setTitle(String titlestr) {

		getSupportActionBar().setTitle(titlestr);
		// Logs the title field read in onCreate, not titlestr.
		System.out.println("robin setTitle title = " + title);
	}

	@Override
	protected  void onResume(){
		super.onResume();
		prefManager.connectDB();
		// Re-reads the stored group name so a group picked in the drawer, or stored by another
		// screen, shows as the title on return.
		getSupportActionBar().setTitle(prefManager.getString("current_group"));
		prefManager.closeDB();
		System.out.println("robin onResume title = " + title);
	}

	@Override
	protected void onDestroy() {
		// Detaches the query listener so later database changes no longer rebuild the menu of a
		// destroyed activity.
		groupsQuery.removeEventListener(groupsListener);
		super.onDestroy();
	}

	/**
	 * Create a new group
	 */
	public void createGroup() {
		ref = FirebaseDatabase.getInstance().getReference("life360/groups");
		// push() makes a new unique child key on the client without writing anything.
		String gid = ref.push().getKey();
		Map<String, Boolean> member = new HashMap<String, Boolean>();
		member.put("alex", true);
		// The member map is the new group's members node.
		ref.child(gid).child("members").setValue(member);
	}

	/**
	 * Add a member to an existing group
	 */
	public void addMember() {
		Map<String, Boolean> member = new HashMap<String, Boolean>();
		member.put("alex", true);
		new Group(value);
		// The member joins the current group. updateChildren merges the given keys into members
		// and leaves existing members in place.
		prefManager.connectDB();
		String gid = prefManager.getString("current_group_id");
		prefManager.closeDB();
		// The path uses the group id stored by the drawer's group selection.
		mDatabaseref.child("life360/groups/" + gid + "/members").updateChildren(new HashMap<String, Object>(member));
	}
}
