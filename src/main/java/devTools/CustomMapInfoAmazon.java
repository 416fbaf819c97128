/*
 * Fills an Amazon map marker's info window through CustomMapInfo.fillInfo, so both map kinds show
 * the same layout. The map keeps its default frame because getInfoWindow returns null.
 */
package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a near-me marker on the Amazon map; the same window as CustomMapInfo.
 */
public class CustomMapInfoAmazon implements AmazonMap.InfoWindowAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> businesses;
    private final HashMap<String, String> markersAndObjects;
    private final Activity activity;

    public CustomMapInfoAmazon(LayoutInflater inflater, ArrayList<HashMap<String, String>> businesses, HashMap<String, String> markersAndObjects, Activity activity) {
        this.inflater = inflater;
        this.businesses = businesses;
        this.markersAndObjects = markersAndObjects;
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A marker whose id has no entry gives null, so the map shows its default contents.
        // Otherwise the stored index string is parsed and that row of businesses is shown.
        String index = markersAndObjects.get(marker.getId());
        if (index == null) {
            return null;
        }
        return CustomMapInfo.fillInfo(inflater, businesses.get(Integer.parseInt(index)));
    }
}
