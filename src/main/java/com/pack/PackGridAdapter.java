/*
 * Shows each app row of a pack as a grid cell and starts that app's layout screen when the cell is
 * tapped. The cell's font comes from the PackList activity and its colour from the static
 * PackInfo.PackProperty, so both are read on each bind and take whatever values are current at
 * that moment.
 */
package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pack's apps (get_pack_apps rows): icon and name, in the pack's font and label colour. A tap
 * opens the app in its Layout, as the market's preview does, for request 101.
 */
public class PackGridAdapter extends BaseAdapter {

    private final PackList activity;
    private final ArrayList<HashMap<String, String>> apps;
    /**
     * One image loader per adapter serves every cell; icons are requested at 110 by 110.
     */
    private final myImageLoader imageLoader;

    public PackGridAdapter(PackList activity, ArrayList<HashMap<String, String>> apps) {
        this.activity = activity;
        this.apps = apps;
        this.imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are refilled in full below: text, font, colour, icon and click listener.
        View cell = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pack_grid_item, parent, false);
        final HashMap<String, String> app = apps.get(position);

        TextView name = (TextView) cell.findViewById(R.id.packAppName);
        name.setText(appHelpers.stripSlashes(app.get("biz_short_name")).trim());
        name.setTypeface(activity.font);
        // Color.parseColor reads the pack's colour string; until a pack is loaded this is
        // PackInfo's default "#000000".
        name.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));

        ImageView icon = (ImageView) cell.findViewById(R.id.packAppIcon);
        String iconName = appHelpers.stripSlashes(app.get("biz_icon")).trim();
        // The icon path is built from the session's talnonorUrl: for biz_icon "a.png" it is
        // {talnonorUrl}/icon/a.png, which returnImageURL then receives together with the file
        // name.
        String url = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), iconName), iconName);
        icon.setTag(url);
        imageLoader.DisplayLiveImage(url, activity, icon, 110, 110);

        // The listener is set again on every bind and captures this row's map, so a recycled cell
        // opens the app of the row it now shows.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(app);
            }
        });
        return cell;
    }

    private void openApp(HashMap<String, String> app) {
        try {
            // The shared business id is cleared and fromShortcut is set to "0" before the bundle
            // for the new app is built.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "0", activity);
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", app.get("biz_id"));
            bBiz.putString("biz_num_mod", app.get("biz_num_mod"));
            bBiz.putString("modID", app.get("biz_first_id"));
            bBiz.putString("biz_mod_mod_name", app.get("biz_short_name"));
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", app.get("ms_view_type"));
            bBiz.putString("fromMenu", "0");
            // The screen class is named from biz_layout: "2" gives com.jaltaTix.Layout2. An
            // unknown layout throws ClassNotFoundException, which is caught below.
            Intent intent = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", app.get("biz_layout"))));
            intent.putExtras(bBiz);
            // The result comes back to PackList's onActivityResult with request code 101.
            activity.startActivityForResult(intent, 101);
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }
}
