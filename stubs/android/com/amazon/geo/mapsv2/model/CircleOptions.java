/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners,
 * returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2.model;

public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor;
    int fillColor;
    float strokeWidth;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng latLng) {
        center = latLng;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double metres) {
        radius = metres;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
