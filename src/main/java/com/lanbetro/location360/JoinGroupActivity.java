/*
 * Lets a user join an existing group by typing its invite code. On submit, the groups node under
 * life360 is searched for a child whose group_code equals the trimmed code. The matching key and
 * name go into the groupID and groupName fields, and one multi-path update marks the user as a
 * member on both the user node and the group node. Only after that write succeeds are the group
 * saved as current in the shared preferences and MainActivity opened. The first_time preference
 * picks between a first-launch layout with a create-group button and a toolbar with a back arrow.
 */
package com.lanbetro.location360;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class JoinGroupActivity extends AppCompatActivity {

	private EditText edtInviteCode;
	private TextView btnSubmit;
	/**
	 * Reused by every Firebase call in this class; each call reassigns it before use.
	 */
	private DatabaseReference ref;
	private TextView btnCreateNewGroup;
	private SharedPreferenceManager prefManager;
	/**
	 * Set by the query callback and read later by the write's completion listener, so both
	 * callbacks share these two fields.
	 */
	String groupID;
	String groupName;
	private DatabaseReference ref1;
	private DatabaseReference ref2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_group);

		edtInviteCode = findViewById(R.id.edt_invite_code);
		btnSubmit = findViewById(R.id.btn_submit);
		btnCreateNewGroup = findViewById(R.id.btn_create_new_group);

		prefManager = new SharedPreferenceManager(JoinGroupActivity.this);
		prefManager.connectDB();
		System.out.println("in_join_grp = "+prefManager.getBoolean("on_bording_completed"));
		// While first_time is true, no toolbar is set up, so the screen has no back arrow, and the
		// create button is shown instead.
		if(prefManager.getBoolean("first_time"))
		{
			btnCreateNewGroup.setVisibility(View.VISIBLE);
		}
		else{
			btnCreateNewGroup.setVisibility(View.INVISIBLE);
			Toolbar toolbar = findViewById(R.id.toolbar);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			// The stock back arrow is tinted white before it becomes the home indicator.
			final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			actionBar.setDisplayShowTitleEnabled(false);
			toolbar_title.setText("Join group");

			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim drops leading and trailing spaces, so " ab12 " is searched as "ab12".
				final String code = ((EditText)findViewById(R.id.edt_invite_code)).getText().toString().trim();
				System.out.println("Kim code = "+code);
				ref = FirebaseDatabase.getInstance().getReference("life360/groups");
				ref.orderByChild("group_code").equalTo(code).addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(final DataSnapshot dataSnapshot) {
						System.out.println("Kim getGroupId data = "+dataSnapshot);
						HashMap<String,Object> grp = (HashMap<String, Object>) dataSnapshot.getValue();
						if (grp == null) {
							// no group matches the invite code
							return;
						}
						System.out.println("here onDatachange grp key = "+grp.keySet());
						// The loop leaves groupID at the last key in the result. With a single
						// match, for example one group stored under key g1, groupID is g1.
						for(String key : grp.keySet()){
							groupID = key;
						}
						// The name is read from the same snapshot under the matched key, so no
						// second query is needed.
						groupName = dataSnapshot.child(groupID+"/name").getValue().toString();
						prefManager.connectDB();
						String uid = prefManager.getString("user_id");
						prefManager.closeDB();

						ref = FirebaseDatabase.getInstance().getReference("life360");
						// Both paths are relative to life360. Sending them in one updateChildren
						// call applies them as a single update, so user and group membership are
						// written together.
						Map<String,Object> updateValues = new HashMap<String,Object>();
						updateValues.put("/users/"+uid+"/groups/"+groupID, true);
						updateValues.put("/groups/"+groupID+"/members/"+uid,true);

						ref.updateChildren(updateValues, new DatabaseReference.CompletionListener() {
							@Override
							public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
								// A failed write leaves the user on this screen.
								if (databaseError != null) {
									return;
								}
								prefManager.connectDB();
								prefManager.setString("current_group",groupName);
								prefManager.setString("current_group_id",groupID);
								// A join ends the first launch, as the create button does.
								prefManager.setBoolean("first_time", false);
								prefManager.closeDB();
								// Right after onboarding no MainActivity exists yet; the one
								// started below reads the current group itself.
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().setTitle(groupName);
								}
								// The user_joined extra tells the new MainActivity that it was
								// opened by a join.
								Intent mainActivity = new Intent(JoinGroupActivity.this,MainActivity.class);
								mainActivity.putExtra("user_joined", true);
								startActivity(mainActivity);
								finish();
							}
						});
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {

					}
				});
			}
		});

		btnCreateNewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefManager.connectDB();
				// Both flags are stored before CreateGroupActivity starts, and this screen is then
				// finished so Back does not return to it.
				prefManager.setBoolean("first_time", false);
				prefManager.setBoolean("from_join_group",true);
				prefManager.closeDB();
				Intent creategpIntent = new Intent(JoinGroupActivity.this, CreateGroupActivity.class);
				startActivity(creategpIntent);
				finish();
			}
		});

	}

	/**
	 * updateChildren merges uid:true into the group's members node, so existing members are kept.
	 * setValue would replace the whole node.
	 */
	public void addMember(String uid, String gid){

		/**
		 *Firebase DB Call
		 */
		ref = FirebaseDatabase.getInstance().getReference("life360/groups");

		Map<String,Boolean> member = new HashMap<String,Boolean>();
		member.put(uid,true);
		ref.child(gid + "/members").updateChildren(new HashMap<String, Object>(member));
	}

	/**
	 * Same merge as addMember, but on the user's side: grp_id:true is added under the user's
	 * groups, keeping their other groups.
	 */
	public void addGroupsInUserNode(String uid, String grp_id){

		/**
		 *Firebase DB Call
		 */
		ref = FirebaseDatabase.getInstance().getReference("life360/users");

		Map<String, Boolean> groups = new HashMap<String, Boolean>();
		groups.put(grp_id, true);
		ref.child(uid + "/groups").updateChildren(new HashMap<String, Object>(groups));
	}

	/**
	 * Nothing is returned. groupID is set only later, when the single-value callback runs, and is
	 * left unchanged when no group matches.
	 */
	public void getGroupId(String code){
		ref = FirebaseDatabase.getInstance().getReference("life360/groups");
		ref.orderByChild("group_code").equalTo(code).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				System.out.println("Kim getGroupId data = "+dataSnapshot);
				HashMap<String,Object> grp = (HashMap<String, Object>) dataSnapshot.getValue();
				if (grp == null) {
					// no group matches the invite code
					return;
				}
				System.out.println("here onDatachange grp key = "+grp.keySet());
				for(String key : grp.keySet()){
					groupID = key;

				}
				System.out.println("Kim getGroupId 1 = "+groupID);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}
	/**
	 * The toolbar's home arrow behaves like the system Back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed(); // press Back icon
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
