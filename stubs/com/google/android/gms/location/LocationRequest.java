/*
 * Stand-in for Google Play services' LocationRequest. See FusedLocationProviderApi.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** The GPS provider that stands in here delivers at the interval, at its own accuracy. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // The priority is ignored; the real request keeps it.
        return this;
    }
}
