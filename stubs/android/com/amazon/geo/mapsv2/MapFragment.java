/*
 * Stand-in for the Amazon Maps renderer (the Amazon Maps API library, which no registry serves):
 * it keeps markers, circles, camera and listeners, returns its map at once and draws nothing.
 */
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A framework map fragment whose view is an empty frame. */
public class MapFragment extends Fragment {

    private final AmazonMap mMap = new AmazonMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The map, available as soon as the fragment exists. */
    public AmazonMap getMap() {
        return mMap;
    }
}
