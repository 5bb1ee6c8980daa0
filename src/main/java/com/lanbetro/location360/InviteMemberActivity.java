/*
 * Reads the current group id from preferences, fetches that group's group_code from the database
 * once and shows it. The share button sends whatever the text view holds through a chooser, so
 * sharing before the read has answered sends the layout's initial text.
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
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the current group's invite code, the code that JoinGroupActivity takes, and shares it.
 */
public class InviteMemberActivity extends AppCompatActivity {

    private TextView txtInviteCode;
    private SharedPreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        // Created here, but each read still needs connectDB first.
        prefManager = new SharedPreferenceManager(this);

        // Custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Tints the support library's back arrow white for the custom toolbar and hides the
        // default title, so only toolbar_title shows text.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar_title.setText("Invite member");

        txtInviteCode = findViewById(R.id.txt_invite_code);
        // getString needs connectDB to have run first; nothing was set, so closeDB has nothing to
        // save.
        prefManager.connectDB();
        String gid = prefManager.getString("current_group_id");
        prefManager.closeDB();
        // A single read, so a later change to the code does not update this screen.
        FirebaseDatabase.getInstance().getReference("life360/groups/" + gid + "/group_code").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means the group has no stored code, and the view is left as it is.
                if (dataSnapshot.getValue() != null) {
                    txtInviteCode.setText(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Shares the text currently shown, so the result depends on whether the read above has
        // already finished.
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, txtInviteCode.getText().toString());
                startActivity(Intent.createChooser(share, "Share invite code"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow acts the same as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
