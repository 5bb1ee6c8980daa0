/*
 * Lets the user type a group name and creates that group in Firebase Realtime Database. The click
 * handler checks the network, reads the name and calls createGroup with an 8-digit code from
 * generateRandom. createGroup writes the group under a freshly pushed key, then links the group id
 * under the user's node, saves it as the current group in preferences and closes the screen. The
 * member map and the create button's enabled state are shared between the handler and the two
 * asynchronous completion callbacks. Every preference access is wrapped in a connectDB/closeDB
 * pair.
 */
package com.lanbetro.location360;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CreateGroupActivity extends AppCompatActivity{
    private EditText edtGroupName;
    String mGroupName;
    /**
     * Maps user ids to true. The click handler passes this same map into createGroup, which adds
     * the current user and writes it as the group's "members".
     */
    Map<String,Boolean> member;
    private Button btnCreateGroup;
    private DatabaseReference mDatabase;
    private DatabaseReference mFirebaseDatabase;
    private ProgressDialog mProgressDialog;
    /**
     * Becomes true only inside the second completion callback, once both database writes have
     * succeeded.
     */
    boolean is_created=false;
    Group group;
    private SharedPreferenceManager prefManager;
    private NetworkConnection nc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group);
        nc = new NetworkConnection(CreateGroupActivity.this);
        prefManager = new SharedPreferenceManager(this);
        edtGroupName = findViewById(R.id.edt_group_name);
        btnCreateGroup = findViewById(R.id.btn_create_group);
        btnCreateGroup.setEnabled(true);
        member = new HashMap<>();

         // Custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText("Create group");

        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        btnCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is written; the user only gets the settings prompt.
                if(!nc.isNetworkAvailable()) {
                    nc.showSettingsAlert();
                } else {
                    prefManager.connectDB();
                    mGroupName = edtGroupName.getText().toString();
                    System.out.println("group name = " + mGroupName);
                    // Only an exactly empty name is rejected, so a name of spaces still creates a
                    // group.
                    if(!mGroupName.equals("")){
                        String glink = "icon";
                        // The icon is the literal "icon". The code is the decimal text of an
                        // 8-digit number whose first digit is never zero, so it always has 8
                        // characters.
                        createGroup(glink, mGroupName, member,String.valueOf(generateRandom(8)));
                        System.out.println("Sam random number = "+generateRandom(8));
                        // Shown as soon as createGroup returns, before either asynchronous write
                        // has finished.
                        Toast.makeText(CreateGroupActivity.this, "Group Created", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(CreateGroupActivity.this, "Enter group name.", Toast.LENGTH_SHORT).show();
                    }

                    // The completion callbacks open their own preference connection, so closing
                    // here does not affect them.
                    prefManager.closeDB();
                }
            }
        });
    }


    /**
     * The button stays disabled unless a write fails. On success the screen finishes rather than
     * re-enabling it.
     */
    public void createGroup(String gIcon, final String gName, Map<String, Boolean> gMembers,String gCode) {
        // Disable the create button while the group is being created.
        btnCreateGroup.setEnabled(false);

        // The current user's id comes from local preferences and is added to the members, so the
        // creator is always a member.
        prefManager.connectDB();
        final String uid = prefManager.getString("user_id");
        prefManager.closeDB();
        member.put(uid, true);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // get a key from firebase
        final String gid = mDatabase.child("life360/groups").push().getKey();
        System.out.println("hrer in create group random no = "+gCode);
        // This object is built but not used for the write; the stored fields come from gdata.
        group = new Group(gIcon, gName, gMembers,gCode);

        // push the group with above key into groups in firebase
        Map<String, Object> childUpdates = new HashMap<>();
        HashMap<String, Object> gdata = new HashMap<>();
        gdata.put("icon",gIcon);
        gdata.put("name",gName);
        gdata.put("members",member);
        gdata.put("group_code",gCode);
        // The whole group goes in as one child update at life360/groups/<gid>, with the fields
        // icon, name, members and group_code.
        childUpdates.put("life360/groups/"+gid, gdata);
        // The user link is written only after the group write succeeds. A failed write enables
        // the button again.
        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    btnCreateGroup.setEnabled(true);
                    return;
                }
                // Now, get the user  and add the group id as a value under group
                mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("life360/users");
                Map<String, Boolean> ugroup = new HashMap<>();
                ugroup.put(gid, true);
                // updateChildren merges into users/<uid>/groups, so groups the user already has
                // are kept. The map is copied into a raw HashMap to match the method's Map<String,
                // Object> parameter.
                mFirebaseDatabase.child(uid + "/groups").updateChildren(new HashMap(ugroup), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            btnCreateGroup.setEnabled(true);
                            return;
                        }
                        Toast.makeText(CreateGroupActivity.this, gName + " created",
                                Toast.LENGTH_SHORT).show();
                        is_created = true;
                        prefManager.connectDB();
                        prefManager.setString("current_group_id",gid);
                        prefManager.setString("current_group",gName);

                        // When this screen was reached from the join-group flow, both flags are
                        // cleared and MainActivity is opened. Otherwise finishing returns to the
                        // screen below.
                        if (prefManager.getBoolean("from_join_group")){
                            System.out.println("in if from_join_group = "+prefManager.getBoolean("from_join_group"));
                            prefManager.setBoolean("first_time",false);
                            prefManager.setBoolean("from_join_group",false);
                            // Directly go to Main Activity
                            Intent i = new Intent(CreateGroupActivity.this,MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                        else{
                            System.out.println("in else from_join_group = "+prefManager.getBoolean("from_join_group"));
                            finish();
                        }
                        // finish() does not stop this method, so the preference connection is
                        // still closed after either branch.
                        prefManager.closeDB();
                    }
                });

            }
        });

    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide() keeps the instance, so the next show reuses it.
            mProgressDialog.hide();
        }
    }
    // Overriding toolbar options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //creates group code
    public static long generateRandom(int length) {
        // The first digit is nextInt(9)+'1', which gives '1' to '9'. Each later digit is
        // nextInt(10)+'0'. For length 8 the result is between 10000000 and 99999999. A length of 0
        // throws at digits[0]. Lengths of 19 or more can exceed Long.MAX_VALUE and make parseLong
        // throw NumberFormatException.
        Random random = new SecureRandom();
        char[] digits = new char[length];
        digits[0] = (char) (random.nextInt(9) + '1');
        for (int i = 1; i < length; i++) {
            digits[i] = (char) (random.nextInt(10) + '0');
        }
        return Long.parseLong(new String(digits));
    }


}
