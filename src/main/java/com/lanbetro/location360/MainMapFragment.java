/*
 * Draws one marker per member of the current group and keeps the markers current. A live query on
 * life360/users for users whose groups/<gid> flag is true clears the map and redraws every marker
 * on each change. onCreate registers a receiver for the location service's broadcast and starts
 * that service, so once the map is ready the camera follows each broadcast position. onDestroy
 * removes both listeners.
 */
package com.lanbetro.location360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * The map of the current group: one marker per member at their current_location. It starts
 * LocationChangedService and moves the camera to each location the service broadcasts.
 */
public class MainMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady; the receiver ignores broadcasts that arrive before then.
     */
    private GoogleMap map;
    private SharedPreferenceManager prefManager;
    private Query membersQuery;
    private ValueEventListener membersListener;

    /**
     * A missing extra falls back to 0, which moves the camera to latitude 0, longitude 0.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0))));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new SharedPreferenceManager(getActivity());
        // is_user_joined is read only from the fragment arguments; the toast takes the group name
        // from the current_group preference.
        if (getArguments() != null && getArguments().getBoolean("is_user_joined")) {
            prefManager.connectDB();
            Toast.makeText(getActivity(), "You joined " + prefManager.getString("current_group"), Toast.LENGTH_SHORT).show();
            prefManager.closeDB();
        }
        // Registered before the service is started, so an early broadcast can still reach the
        // receiver.
        IntentFilter filter = new IntentFilter(LocationChangedService.ACTION_LocationChangedService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(locationReceiver, filter);
        getActivity().startService(new Intent(getActivity(), LocationChangedService.class));
        getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. membersQuery stays null if the map never became
        // ready, so the listener removal is guarded.
        getActivity().unregisterReceiver(locationReceiver);
        if (membersQuery != null) {
            membersQuery.removeEventListener(membersListener);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        prefManager.connectDB();
        String gid = prefManager.getString("current_group_id");
        prefManager.closeDB();
        // Finds members through each user's own groups/<gid> flag, not the group's members map. A
        // user therefore shows only while their record links to the group.
        membersQuery = FirebaseDatabase.getInstance().getReference("life360/users").orderByChild("groups/" + gid).equalTo(true);
        // addValueEventListener returns the listener it was given; it is kept so onDestroy can
        // remove it.
        membersListener = membersQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each callback redraw the whole set, so removed members and
                // old positions disappear.
                googleMap.clear();
                // No matching users gives a null value, which leaves the map empty.
                HashMap<String, Object> members = (HashMap<String, Object>) dataSnapshot.getValue();
                if (members == null) {
                    return;
                }
                for (Object member : members.values()) {
                    HashMap<String, String> user = (HashMap<String, String>) member;
                    // current_location is stored as "lat,lng"; for example, "52.1,4.3" gives
                    // LatLng(52.1, 4.3).
                    String[] location = user.get("current_location").split(",");
                    LatLng position = new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
                    googleMap.addMarker(new MarkerOptions().position(position).title(user.get("name")));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
