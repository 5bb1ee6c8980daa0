/*
 * Stand-in for Google Maps' OnMapReadyCallback. See SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
