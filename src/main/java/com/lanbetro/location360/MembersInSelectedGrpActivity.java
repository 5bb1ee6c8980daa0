/*
 * Shows the members of one group, named by the "gid" and "gname" intent extras. onCreate sets up
 * the toolbar with a white up arrow and the group name as title, then calls setAdapter. setAdapter
 * attaches a live query on life360/users, and each result refills memberslist and sets a new
 * MemberListAdapter on the list view. onDestroy removes the listener that setAdapter stored, so
 * setAdapter must have run before the activity is destroyed, which onCreate ensures.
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
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MembersInSelectedGrpActivity extends AppCompatActivity {

    ListView listMember;
    String gid,gname;
    /**
     * Maps each matching user id to that user's "name" child. The same map instance is handed to
     * every new adapter.
     */
    HashMap<String, String> memberslist;
    MemberListAdapter memberListAdapter;
    private DatabaseReference mDatabaseref;
    /**
     * The query and listener are kept in fields so that onDestroy can detach exactly this listener
     * from exactly this query.
     */
    private Query membersQuery;
    private ValueEventListener membersListener;
    private SharedPreferenceManager shprefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_in_selected_grp);
        memberslist = new HashMap<>();
        mDatabaseref = FirebaseDatabase.getInstance().getReference();
        // gid is used only to build the query path "groups/<gid>", and gname is used only as the
        // toolbar title.
        gid = getIntent().getStringExtra("gid");
        gname = getIntent().getStringExtra("gname");
        listMember = findViewById(R.id.list_member);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape from its alpha and paints its pixels white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText(gname);
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setAdapter(gid);
    }

    public void setAdapter(String gid) {
        // Matches users whose groups/<gid> child equals true. A false or missing value excludes
        // the user. addValueEventListener stays attached until onDestroy, so this callback reruns
        // and rebuilds the adapter on every change to the result.
        membersQuery = mDatabaseref.child("life360/users").orderByChild("groups/" + gid).equalTo(true);
        membersListener = membersQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("here in maps onDataChange = "+dataSnapshot);
                // For an object node, getValue() returns a map keyed by child key, here user id to
                // that user's fields. It returns null when no user matches, so the loop is skipped
                // and an empty adapter is set.
                HashMap<String, Object> result = (HashMap<String, Object>) dataSnapshot.getValue();
                System.out.println("here in maps onDataChange result = "+result);
                // lst and list gather the names only for the log lines below.
                ArrayList<String> lst = new ArrayList<>();
                ArrayList<String> list = new ArrayList<>();
                memberslist.clear();
                if(result != null) {
                    for (Map.Entry<String, Object> entry : result.entrySet()) {
                        System.out.println("here in maps onDataChange iteration key = " + entry.getKey() + "value = " + entry.getValue());
                        // Each user node is read as a map. A user without a "name" child puts a
                        // null name into memberslist.
                        HashMap<String, String> lis = (HashMap<String, String>) entry.getValue();
                        lst.add(lis.get("name"));

                        System.out.println("here in maps onDataChange iteration name = " + lis.get("name"));
                        // The map is keyed by user id and cleared on each callback, so it holds
                        // only the members in this result.
                        memberslist.put(entry.getKey(), lis.get("name"));
                        list.add(lis.get("name"));
                    }
                }
                System.out.println("here in maps onDataChange size = " + lst.size());

                System.out.println("here in maps onDataChange list = " + list);
                // A new adapter is built on every callback. For example, if a second user gets
                // groups/<gid> set to true, the next callback holds two entries and the list view
                // is reset with a two-entry adapter.
                memberListAdapter =  new MemberListAdapter(MembersInSelectedGrpActivity.this, memberslist);
                listMember.setAdapter(memberListAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Runs when the read is refused or fails. Only a toast is shown, and whatever the
                // list already shows stays.
                Toast.makeText(MembersInSelectedGrpActivity.this, "Could not load members.", Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    protected void onDestroy() {
        // Detaching stops further callbacks from setting adapters on this destroyed activity's
        // list view.
        membersQuery.removeEventListener(membersListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back and reports the item as handled. Every other item is left to
        // the superclass.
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

}
