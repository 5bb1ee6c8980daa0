/*
 * Stand-in for Google Play services' LocationServices (Play services need their app on a device).
 * Its fused provider hands on to Android's LocationManager: see FusedLocationProviderApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
