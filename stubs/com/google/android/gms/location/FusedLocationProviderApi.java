/*
 * Stand-in for Google Play services' fused location provider (Play services need their app on a
 * device). It hands on to Android's LocationManager and its GPS provider. As with the fused
 * provider, a new request with the same listener replaces the one before it; fixes stop reaching
 * the listener once its client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Relay> relays = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        // Only the GPS provider's last fix is returned, where the real fused provider draws on all
        // its sources.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        Relay relay = new Relay(client, listener);
        relays.put(listener, relay);
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, relay, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            locationManager(relay.client).removeUpdates(relay);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Relay implements android.location.LocationListener {

        final GoogleApiClient client;
        final LocationListener listener;

        Relay(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            }
        }
    }
}
