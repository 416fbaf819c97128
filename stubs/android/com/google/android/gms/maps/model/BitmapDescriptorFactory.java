/*
 * Stand-in for the Google Maps renderer (play-services-maps, whose fragment is built on androidx and
 * not on the support library this app uses): it keeps markers, circles, camera and listeners,
 * calls onMapReady with its map and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
