/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners,
 * returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
