/*
 * Adapts a JSONArray of business objects to cells whose layout is looked up by name once, in the
 * constructor. getView reuses or inflates a cell. It then reads biz_short_name, cat_name and
 * biz_icon from the object at that position to fill the name, the category and the icon. Positions
 * map directly to array indexes and to item ids.
 */
package com.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import devTools.appHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedImageView;

/**
 * One cell per business of a featured list (editors' picks, newest, top) for the horizontal rows
 * of the featured screen: icon, name and category. The cell layout is named by the caller
 * ("paptapfavitem" or "paptapnewestitem"). Main handles the taps.
 */
public class FeaturedAdapter extends BaseAdapter {

    private final Main activity;
    private final JSONArray items;
    private final int layoutId;

    public FeaturedAdapter(Main activity, JSONArray items, String layoutName) {
        this.activity = activity;
        this.items = items;
        // layoutName must name a layout resource in the app's package; the lookup runs once here
        // rather than for each cell.
        this.layoutId = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null instead of throwing when the position is outside the array.
        return items.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        // If a key is missing, getString throws and filling stops there, so the cell is returned
        // still showing what it showed before, possibly values from a recycled business.
        try {
            JSONObject biz = items.getJSONObject(position);

            TextView name = (TextView) cell.findViewById(com.talnonor.R.id.featuredFavAppName);
            name.setTypeface(activity.talnonorFont);
            name.setText(appHelpers.stripSlashes(biz.getString("biz_short_name")).trim());

            TextView category = (TextView) cell.findViewById(com.talnonor.R.id.featuredFavAppCategory);
            category.setTypeface(activity.talnonorFont);
            category.setText(appHelpers.stripSlashes(biz.getString("cat_name")).trim());

            RoundedImageView icon = (RoundedImageView) cell.findViewById(com.talnonor.R.id.featuredFavIcon);
            String bizIcon = biz.getString("biz_icon").trim();
            // The server's /icon/ path is built from the trimmed name, and returnImageURL picks
            // between that path and the name itself.
            String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizIcon), bizIcon);
            icon.setTag(iconURL);
            activity.imageLoader.DisplayLiveImage(iconURL, activity, icon, 80, 80);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cell;
    }
}
