/*
 * Stand-in for the Google Maps renderer (play-services-maps, whose fragment is built on androidx and
 * not on the support library this app uses): it keeps markers, circles, camera and listeners,
 * calls onMapReady with its map and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }

    /** In metres. */
    public double getRadius() {
        return mOptions.radius;
    }
}
