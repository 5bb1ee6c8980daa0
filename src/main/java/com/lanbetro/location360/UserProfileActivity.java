/*
 * Creates the user's profile on first run. onCreate sends users whose "on_bording_completed" flag
 * is set straight to MainActivity. Otherwise it reads the "user_email" extra and the app's
 * versionName, stores the name and phone fields as they are at startup, and creates a LogToken.
 * The Next button, when the network is available, reads the trimmed name and phone, takes the
 * current token from LogToken, and writes a new User under a freshly pushed key in life360/users.
 * A successful write saves the id, name, phone and flags, then opens JoinGroupActivity. addUser
 * builds the same record but stores the id and name before the write.
 */
package com.lanbetro.location360;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lanbetro.location360.utils.LogToken;

public class UserProfileActivity extends AppCompatActivity implements LogToken.AddTokenListener {

    /**
     * Replaced with logToken.getToken() on each Next click. Until then it is empty, as the startup
     * log line shows.
     */
    String token = "";
    String userPhoneNo = "";
    String userName = "";
    String userEmail = "";
    /**
     * Every User written here gets this location string.
     */
    String userCurrentLocation = "0,0";
    private EditText edtUserName;
    private EditText edtPhoneNo;
    private TextView btnNext;
    private DatabaseReference mDatabaseref;
    private NetworkConnection nc;
    User user;
    private SharedPreferenceManager preferenceManager;
    LogToken logToken;
    PackageManager manager;
    PackageInfo packageInfo;
    String appVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        nc = new NetworkConnection(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferenceManager = new SharedPreferenceManager(this);
        getSupportActionBar().setTitle("User Profile");
        // The flag is read inside a connectDB/closeDB pair, and both paths below close the
        // connection.
        preferenceManager.connectDB();
        System.out.println("in_user_prof on_bording_completed = "+preferenceManager.getBoolean("on_bording_completed"));
        // Already onboarded users go to MainActivity. finish() does not return from onCreate, so
        // this method returns itself and leaves the cached name and phone as they are.
        if(preferenceManager.getBoolean("on_bording_completed")){
            System.out.println("in_user_prof in if");
            Intent i = new Intent(UserProfileActivity.this,MainActivity.class);
            startActivity(i);
            finish();
            preferenceManager.closeDB();
            return;
        }
        preferenceManager.closeDB();
        edtUserName = findViewById(R.id.edt_user_name);
        edtPhoneNo = findViewById(R.id.edt_phone_number);
        btnNext = findViewById(R.id.btn_next);
        // The email comes only from the intent. If the extra is absent, it is null and passed into
        // the User as is.
        userEmail = getIntent().getStringExtra("user_email");
        System.out.println("user email in userprof ="+userEmail);
        manager = getApplicationContext().getPackageManager();
        try {
            // Flag 0 requests the basic PackageInfo for this app's own package, which is enough to
            // read versionName.
            packageInfo = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionName is saved with the user record as its appVersion.
        appVersion = packageInfo.versionName;

        System.out.println("Sam="+appVersion);

        // The fields are read right after setContentView, so they hold only the layout's initial
        // text. The values stored from them are overwritten with the typed ones after a successful
        // write.
        userPhoneNo = edtPhoneNo.getText().toString();
        userName = edtUserName.getText().toString();



        preferenceManager.connectDB();
        preferenceManager.setString("user_phone",userPhoneNo);
        preferenceManager.setString("user_name",userName);
        preferenceManager.closeDB();
        // This activity is passed twice, once as itself and once as the LogToken.AddTokenListener
        // it implements. Its onTokenAdded body is empty, so the token is pulled with getToken on
        // click instead.
        logToken = new LogToken(this,this,userPhoneNo);
        System.out.println("Sam token = "+token+" name = "+userName);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, the settings alert is shown and nothing is written.
                if(nc.isNetworkAvailable()) {
                    System.out.println("in_user_prof in onclick");
                    // The views are read again at click time and trimmed. For example, a name of "
                    // Ana " is stored as "Ana", and blank input is stored as an empty string.
                    final String uname = ((EditText) findViewById(R.id.edt_user_name)).getText().toString().trim();
                final String uphone = ((EditText) findViewById(R.id.edt_phone_number)).getText().toString().trim();
                System.out.println("Sam name = " + uname+" phone = "+uphone);

                token = logToken.getToken();
                mDatabaseref = FirebaseDatabase.getInstance().getReference("life360/users");
                // push().getKey() generates a new unique key, so each click that reaches here
                // writes to its own new user node.
                final String uid = mDatabaseref.push().getKey();
                // The arguments follow the constructor order: location, name, email, phone, app
                // version, token.
                user = new User(userCurrentLocation, uname, userEmail, uphone, appVersion, token);
                mDatabaseref.child(uid).setValue(user, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // Preferences and the onboarding flag are written only here, after the
                        // database write succeeds. A failed write leaves the screen as it is.
                        if (databaseError != null) {
                            return;
                        }
                        Toast.makeText(UserProfileActivity.this, "Profile created", Toast.LENGTH_SHORT).show();
                        System.out.println("in_user_prof in oncomplete");
                        preferenceManager.connectDB();
                        preferenceManager.setString("user_id", uid);
                        preferenceManager.setString("user_name", uname);
                        preferenceManager.setString("user_phone", uphone);
                        preferenceManager.setBoolean("on_bording_completed", true);
                        // The first launch begins: JoinGroupActivity offers creating a group.
                        preferenceManager.setBoolean("first_time", true);
                        preferenceManager.closeDB();
                        Intent joinGroup = new Intent(UserProfileActivity.this, JoinGroupActivity.class);
                        // finish() removes this screen so that Back from JoinGroupActivity does
                        // not return to the profile form.
                        startActivity(joinGroup);
                        finish();
                    }
                });
            }
                else{
                    nc.showSettingsAlert();
                }
            }
        });
    }

    @Override
    public void onTokenAdded(String token) {

    }

    /**
     * Saves the generated user_id and name to preferences before the database write starts. The
     * completion toast does not check databaseError.
     */
    private void addUser(String uLocation,String uName,String uEmail,String uPhone ,String version,String dToken){
        System.out.println("in_user_profile phone = "+uPhone);
        mDatabaseref = FirebaseDatabase.getInstance().getReference("life360/users");
        final String uid = mDatabaseref.push().getKey();
        preferenceManager.connectDB();
        preferenceManager.setString("user_id",uid);
        preferenceManager.setString("user_name",uName);
        preferenceManager.closeDB();
        user = new User(uLocation,uName,uEmail,uPhone,version,dToken);
        mDatabaseref.child(uid).setValue(user, new DatabaseReference.CompletionListener(){

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Toast.makeText(UserProfileActivity.this,"Profile created",Toast.LENGTH_SHORT).show();
            }
        });

    }

}
