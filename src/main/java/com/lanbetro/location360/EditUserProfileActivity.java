/*
 * Lets the signed-in user edit their name and phone number. setData fills the fields from local
 * preferences. When no phone is cached, it attaches a live Firebase listener on the user's phone
 * node, and onDestroy removes it. Save starts two independent writes under life360/users/<uid> and
 * closes the screen at once. Each completion callback copies its value into preferences only if
 * its write succeeded. Cancel closes the screen without writing.
 */
package com.lanbetro.location360;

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
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EditUserProfileActivity extends AppCompatActivity {
    private DatabaseReference mDatabaseref;
    /**
     * Both fields are set only when setData falls back to Firebase. onDestroy uses them to detach
     * the listener.
     */
    private DatabaseReference phoneRef;
    private ValueEventListener phoneListener;
    EditText edtUserName;
    EditText edtPhoneNo;
    TextView txtBtnSave;
    TextView txtBtnCancel;
    private SharedPreferenceManager shpfManager;
    String uid;
    String uname;
    String uphone;
    NetworkConnection nc;

    /**
     * flag1 becomes true when the name write succeeds; flag2 becomes true when the phone write
     * succeeds.
     */
    boolean flag1=false;
    boolean flag2=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        // The root reference; both saves and the phone lookup build their paths from it.
        mDatabaseref = FirebaseDatabase.getInstance().getReference();
        shpfManager = new SharedPreferenceManager(EditUserProfileActivity.this);
        nc = new NetworkConnection(EditUserProfileActivity.this);

         // Custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText("Edit profile");

        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        edtUserName = findViewById(R.id.edt_user_name);
        edtPhoneNo = findViewById(R.id.edt_phone_number);

        txtBtnSave = findViewById(R.id.btn_save);
        txtBtnCancel = findViewById(R.id.btn_cancel);

        // Called after the EditTexts are bound, because it writes into them.
        setData();

        txtBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!nc.isNetworkAvailable()){
                    nc.showSettingsAlert();
                }else{
                    // Values are taken as typed; empty text is written to the database as well.
                    final String editedUname = edtUserName.getText().toString();
                    final String editedUphone = edtPhoneNo.getText().toString();

                        shpfManager.connectDB();
                        // This local uid shadows the field and is read again from preferences on
                        // each save.
                        final String uid = shpfManager.getString("user_id");
                        System.out.println("in_service insertLocation uid = " + uid);
                        shpfManager.closeDB();
                        // On success the new name is mirrored into "user_name", so setData shows
                        // it next time without a network read.
                        mDatabaseref.child("life360/users/" + uid + "/name").setValue(editedUname, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    shpfManager.connectDB();
                                    shpfManager.setString("user_name", editedUname);
                                    shpfManager.closeDB();

                                    flag1 = true;
                                }
                            }
                        });

                        // Only this callback shows the confirmation toast. A successful name write
                        // with a failed phone write shows nothing.
                        mDatabaseref.child("life360/users/" + uid + "/phone").setValue(editedUphone, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    shpfManager.connectDB();
                                    shpfManager.setString("user_phone", editedUphone);
                                    shpfManager.closeDB();

                                    flag2 = true;
                                    Toast.makeText(EditUserProfileActivity.this, "Profile edited", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Runs right after both writes are queued, so the screen closes before
                        // either callback fires. The callbacks still run afterwards.
                        finish();
                }

            }
        });
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setData() {

        shpfManager.connectDB();
        uid = shpfManager.getString("user_id");
        uname = shpfManager.getString("user_name");
        edtUserName.setText(uname);
        // A non-empty cached phone is used directly, and no Firebase listener is attached.
        if(!shpfManager.getString("user_phone").isEmpty()) {
            uphone = shpfManager.getString("user_phone");
            edtPhoneNo.setText(uphone);
            System.out.println("in edit user data uphone = "+uphone);

        }else {
            // addValueEventListener keeps firing on every later change of this node until onDestroy,
            // and each call overwrites the field.
            phoneRef = mDatabaseref.child("life360/users/" + uid + "/phone");
            phoneListener = phoneRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // No phone stored for this user yet
                    Object value = dataSnapshot.getValue();
                    if (value == null) {
                        return;
                    }
                    // Any stored type is turned into text; for example, a number stored without
                    // quotes becomes its decimal digits.
                    uphone = value.toString();
                    edtPhoneNo.setText(uphone);
                    System.out.println("in edit user data uphone= "+uphone);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        System.out.println("in_edit user uid = " + uid + " uname = " + uname);
        // Safe to close here because the listener registered above never touches preferences.
        shpfManager.closeDB();
    }

    @Override
    protected void onDestroy() {
        // Only the fallback branch registers a listener, so phoneRef is non-null whenever
        // phoneListener is.
        if (phoneListener != null) {
            phoneRef.removeEventListener(phoneListener);
        }
        super.onDestroy();
    }

    private void editProfile(final String name, String uphone) {
        System.out.println("in_editName name = " + name);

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
}
