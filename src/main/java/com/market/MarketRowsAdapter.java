package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import devTools.appHelpers;

import java.util.List;

/**
 * What Main's list adapters share: the activity, the list kept by reference (Main refills or
 * appends to the same object), and the way a row shows a server text or a business icon.
 */
abstract class MarketRowsAdapter<T> extends BaseAdapter {

    final Main activity;
    final List<T> rows;

    MarketRowsAdapter(Main activity, List<T> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** convertView, or a new row of the layout, inflated through the activity. */
    View row(View convertView, int layout, ViewGroup parent) {
        return convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
    }

    /** Shows a server text (escaped quotes undone) in the market font. */
    TextView text(View row, int id, String value) {
        TextView view = (TextView) row.findViewById(id);
        view.setTypeface(activity.talnonorFont);
        view.setText(appHelpers.stripSlashes(value).trim());
        return view;
    }

    /** Shows a business icon: the server's /icon/ file, or the name itself when it is a full URL. */
    void icon(ImageView view, String iconName, int size) {
        String name = appHelpers.stripSlashes(iconName).trim();
        String url = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), name), name);
        view.setTag(url);
        activity.imageLoader.DisplayLiveImage(url, activity, view, size, size);
    }

    /** Starts Main on a layout with the chosen entry's id under idKey and its name as TEXT. */
    void open(String layout, String idKey, String id, String name) {
        Intent x = new Intent(activity, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", layout);
        b.putString(idKey, id);
        b.putString("TEXT", name);
        x.putExtras(b);
        activity.startActivity(x);
    }
}
