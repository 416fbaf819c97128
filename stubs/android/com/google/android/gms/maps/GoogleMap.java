/*
 * Stand-in for the Google Maps renderer (play-services-maps, whose fragment is built on androidx and
 * not on the support library this app uses): it keeps markers, circles, camera and listeners,
 * calls onMapReady with its map and draws nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private boolean mMyLocationEnabled;
    private LatLng mCameraTarget;
    private float mCameraZoom;
    private View mInfoWindow;
    private int mNextMarkerId = 0;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (mNextMarkerId++), options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    /** Removes every marker and circle, and closes the info window. */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mInfoWindow = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = update.zoom;
    }

    /* What the stand-in keeps, as a host reads it in place of the drawn map. */

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(mCircles);
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    /** The info window opened by the last marker tap, or null. */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    /* Taps, as the renderer delivers them. */

    /**
     * A tap on a marker: the marker listener runs; unless it returns true, the marker's info
     * window opens (the adapter's window, else its contents).
     */
    public void performMarkerClick(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        mInfoWindow = null;
        if (mInfoWindowAdapter != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null) {
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
    }
}
