/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners,
 * returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2.model;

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
