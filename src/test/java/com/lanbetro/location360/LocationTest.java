/*
 * Tests LocationChangedService. A second start must leave the API client made by the first
 * disconnected. A simulated GPS fix must be written to the user's current_location as "lat,lng"
 * and also broadcast with latitude and longitude extras.
 */
package com.lanbetro.location360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class LocationTest extends AppTest {

    @Test
    public void eachFixIsBroadcastAndStoredAsCurrentLocation() {
        String uid = addUser("Ann", "555 0101", "0,0");
        prefs("user_id", uid);
        ServiceController<LocationChangedService> service = Robolectric.buildService(LocationChangedService.class, new Intent()).create().startCommand(0, 1);
        idle();
        // The first client is kept to check that the second startCommand left it disconnected.
        GoogleApiClient first = service.get().mGoogleApiClient;
        service.startCommand(0, 2);
        idle();
        assertFalse(first.isConnected());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1);
        fix.setLongitude(4.3);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // The fix reaches the service through the shadowed system LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        assertEquals("52.1,4.3", read("life360/users/" + uid + "/current_location"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Checks the most recent broadcast, the one sent after this fix.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(LocationChangedService.ACTION_LocationChangedService, last.getAction());
        assertEquals(52.1, last.getDoubleExtra("latitude", 0), 0);
        assertEquals(4.3, last.getDoubleExtra("longitude", 0), 0);
    }
}
