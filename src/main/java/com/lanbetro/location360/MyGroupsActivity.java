/*
 * Lists the groups that the stored user belongs to. onCreate reads "user_id" from
 * SharedPreferenceManager between connectDB and closeDB, then sets up the toolbar. If the network
 * is available, it attaches a live query on life360/groups whose callbacks refill the groups map
 * (id to name) and set a new GroupListAdapter. Otherwise it shows the settings alert and never
 * creates the query, which is why onDestroy checks for null. The static instance, set in onCreate,
 * exposes the activity through getInstance.
 */
package com.lanbetro.location360;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyGroupsActivity extends AppCompatActivity {

    /**
     * Set to the activity each time onCreate runs, so it refers to the most recently created
     * MyGroupsActivity.
     */
    public static MyGroupsActivity instance;
    private ListView myGroupsListView;
    private DatabaseReference mDatabaseref;
    private Query groupsQuery;
    private ValueEventListener groupsListener;
    /**
     * Maps group id to the group's "name" child. The same map instance is passed to each new
     * adapter.
     */
    private HashMap<String, String> groups;
    private GroupListAdapter groupListAdapter;
    private SharedPreferenceManager spfManager;
    private NetworkConnection nc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);
        instance = this;
        spfManager = new SharedPreferenceManager(this);
        nc = new NetworkConnection(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText("Groups");
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        myGroupsListView = findViewById(R.id.listview_my_groups);
        mDatabaseref = FirebaseDatabase.getInstance().getReference();
        groups = new HashMap<>();
        // connectDB must come before getString, and closeDB follows the read.
        spfManager.connectDB();
        // The uid becomes part of the query path "members/<uid>". A group whose members/<uid> is
        // false or missing is not listed.
        String uid = spfManager.getString("user_id");
        spfManager.closeDB();
        System.out.println("in mygroups uid = "+uid);
        if(nc.isNetworkAvailable()) {
            // Matches groups whose members/<uid> child equals true. The listener stays attached
            // until onDestroy and fires again whenever a matching group changes.
            groupsQuery = mDatabaseref.child("life360/groups").orderByChild("members/" + uid).equalTo(true);
            groupsListener = groupsQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println("in mygroups = " + dataSnapshot);
                    // The snapshot is the query's result root, whose children are keyed by group
                    // id. This value is used only in the log line.
                    String str = (String) dataSnapshot.child("name").getValue();
                    System.out.println("in mygroups str = " + str);
                    // getValue() gives a map of group id to that group's fields, or null when the
                    // user belongs to no group. In that case the cleared map yields an empty list.
                    HashMap<String, Object> result = (HashMap<String, Object>) dataSnapshot.getValue();
                    ArrayList<String> list = new ArrayList<>();
                    groups.clear();
                    if (result != null) {
                        for (Map.Entry<String, Object> entry : result.entrySet()) {
                            // Each group node is read as a map. A group without a "name" child is
                            // stored with a null name.
                            HashMap<String, String> lis = (HashMap<String, String>) entry.getValue();
                            System.out.println("in mygroups str = " + lis.get("name"));
                            list.add(lis.get("name"));
                            // The map is keyed by group id and cleared on each callback, so it
                            // holds only the groups in this result.
                            groups.put(entry.getKey(),lis.get("name"));
                        }
                    }
                    // The adapter is replaced on every callback. For example, when the user is
                    // added to a third group, the next callback holds three entries and the list
                    // view is reset with them.
                    groupListAdapter = new GroupListAdapter(MyGroupsActivity.this,groups);
                    myGroupsListView.setAdapter(groupListAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else {
            // No query is attached here, so the list stays empty until the activity is created
            // again.
            nc.showSettingsAlert();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {

            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onDestroy() {
        // groupsQuery stays null when the network was unavailable in onCreate, and the check keeps
        // removeEventListener from being called on null.
        if (groupsQuery != null) {
            groupsQuery.removeEventListener(groupsListener);
        }
        super.onDestroy();
    }

    /**
     * Returns null until onCreate has run at least once.
     */
    public static MyGroupsActivity getInstance(){
        return  instance;
    }

}
