/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners,
 * returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
