/*
 * Places a single marker for a typed address once two independent results have both arrived: the
 * geocoded position from a worker thread and a ready map object. A worker thread turns the address
 * into coordinates and stores them in position. The handler then calls showPosition on the main
 * thread. onViewCreated picks one of two map libraries and also ends up calling showPosition,
 * either directly or through onMapReady. showPosition is therefore called from both sides and
 * draws only when position and a map are both set, so either order of arrival works.
 */
package com.jaltaTix;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the address it is opened with (argument "address") on a map: view type "Map", opened by
 * Utils.mapme and extendBaseFragment.showMap. The address is looked up off the main thread; when
 * it is found, the map gets a marker there and the camera moves to it. On Amazon devices the
 * Amazon map is used, as on the market's near-me screen.
 */
public class Map_Fragment extends extendBaseFragment implements OnMapReadyCallback {

    /**
     * Zoom level passed to newLatLngZoom for both map libraries.
     */
    private static final float ZOOM = 15;
    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the fragment,
     * which is where handleMessage, and so showPosition, will run.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Only one of googleMap and amazonMap is set by this class, depending on the branch taken in
     * onViewCreated; showPosition checks both.
     */
    private GoogleMap googleMap;
    private AmazonMap amazonMap;
    /**
     * {latitude, longitude} of the first geocoder match; stays null until the lookup succeeds, and
     * showPosition does nothing while it is null.
     */
    private double[] position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_map, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        // address and biz_mod_mod_name are read only after fillBundele has run, by the label below
        // and by the lookup thread.
        fillBundele();

        // Falls back to the address as the title when the module name is null or empty.
        setMainLabel(appHelpers.isNullOrEmpty(biz_mod_mod_name) ? address : biz_mod_mod_name);
        ((TextView) mainLayout.findViewById(R.id.mapAddress)).setText(address);
        ((extendLayouts) getActivity()).closePB();

        // Geocoder lookups block, so this runs on a worker thread; the UI is only touched later,
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // maxResults 1: only the best match is asked for and used.
                    List<Address> found = new Geocoder(activity).getFromLocationName(address, 1);
                    // An empty or null result sends no message, so the map keeps its default
                    // camera and gets no marker.
                    if (found != null && found.size() > 0) {
                        position = new double[]{found.get(0).getLatitude(), found.get(0).getLongitude()};
                        // Map objects must be changed on the main thread, so the worker only
                        // stores position and signals message 1.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any failure, such as an IOException when the geocoding service cannot be
                    // reached, is only logged and the map stays unmarked.
                    e.printStackTrace();
                }
            }
        }).start();
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (appHelpers.isAmazon()) {
            MapFragment mapFragment = new MapFragment();
            // The platform MapFragment goes through the activity's platform FragmentManager,
            // unlike the support fragment below, which uses the child manager.
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            getActivity().getFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitAllowingStateLoss();
            // The map is fetched synchronously here, and showPosition runs at once in case the
            // geocoder has already finished.
            amazonMap = mapFragment.getMap();
            showPosition();
        } else {
            SupportMapFragment mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitAllowingStateLoss();
            // getMapAsync later delivers the map to onMapReady on the main thread.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The position may already be known, in which case the marker is drawn now; otherwise the
        // handler draws it later.
        showPosition();
    }

    /** Runs when the map or the position arrives; acts once both are there. */
    private void showPosition() {
        // Trace: the map becomes ready first, position is still null, so this returns. Later
        // message 1 arrives, googleMap is now set, and the marker is drawn.
        if (position == null) {
            return;
        }
        if (googleMap != null) {
            LatLng latLng = new LatLng(position[0], position[1]);
            // Clearing first means a repeated call leaves a single marker.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng).title(biz_mod_mod_name).snippet(address));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
        if (amazonMap != null) {
            com.amazon.geo.mapsv2.model.LatLng latLng = new com.amazon.geo.mapsv2.model.LatLng(position[0], position[1]);
            amazonMap.clear();
            amazonMap.addMarker(new com.amazon.geo.mapsv2.model.MarkerOptions().position(latLng).title(biz_mod_mod_name).snippet(address));
            amazonMap.animateCamera(com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
    }

    @Override
    public void onResume() {
        showNested(false);
        super.onResume();
    }

    /**
     * Message 1: the address was found.
     */
    private static class mainHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a closed fragment alive; once it is
         * collected, get() returns null and the message is dropped.
         */
        private final WeakReference<Map_Fragment> myClassWeakReference;

        public mainHandler(Map_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Map_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Map_Fragment myClass = myClassWeakReference.get();
            // Only message 1 is handled; any other code is passed to the base Handler.
            if (myClass != null && msg.what == 1) {
                myClass.showPosition();
            }
            super.handleMessage(msg);
        }
    }
}
