package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a near-me marker on the Google map: the business's name, category and address.
 * The business is found through markersAndObjects, which maps a marker id to its row index in the
 * near-me list.
 */
public class CustomMapInfo implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> businesses;
    private final HashMap<String, String> markersAndObjects;
    private final Activity activity;

    public CustomMapInfo(LayoutInflater inflater, ArrayList<HashMap<String, String>> businesses, HashMap<String, String> markersAndObjects, Activity activity) {
        this.inflater = inflater;
        this.businesses = businesses;
        this.markersAndObjects = markersAndObjects;
        this.activity = activity;
    }

    /** The default window frame is kept; only its contents are the app's. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String index = markersAndObjects.get(marker.getId());
        if (index == null) {
            return null;
        }
        return fillInfo(inflater, businesses.get(Integer.parseInt(index)));
    }

    /** Shared with CustomMapInfoAmazon: the window's view for one near-me row. */
    static View fillInfo(LayoutInflater inflater, HashMap<String, String> biz) {
        View info = inflater.inflate(R.layout.map_info_window, null);
        TextView title = (TextView) info.findViewById(R.id.mapInfoTitle);
        title.setText(appHelpers.stripSlashes(biz.get("biz_short_name")).trim());
        TextView category = (TextView) info.findViewById(R.id.mapInfoCategory);
        category.setText(appHelpers.stripSlashes(biz.get("cat_name")).trim());
        TextView address = (TextView) info.findViewById(R.id.mapInfoAddress);
        address.setText(appHelpers.stripSlashes(biz.get("biz_address")).trim());
        return info;
    }
}
