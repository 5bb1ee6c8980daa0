/*
 * Stand-in for Google Play services' location settings check. Nothing here can change the
 * device's location settings, so the check asks for nothing.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsApi {

    /**
     * Returns nothing, unlike the real call's PendingResult.
     */
    public void checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
    }
}
