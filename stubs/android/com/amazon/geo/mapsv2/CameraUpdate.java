/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners,
 * returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

/** A camera move: the target and the zoom level. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
