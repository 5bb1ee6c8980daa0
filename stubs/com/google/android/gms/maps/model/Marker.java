/*
 * Stand-in for Google Maps' Marker: a title at a position, as the stand-in map lists it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return options.getTitle() + " at " + options.getPosition();
    }
}
