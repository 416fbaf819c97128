/*
 * Stand-in for the Google Maps renderer (play-services-maps, whose fragment is built on androidx and
 * not on the support library this app uses): it keeps markers, circles, camera and listeners,
 * calls onMapReady with its map and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: the target and the zoom level. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
