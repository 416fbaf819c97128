package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import ui.objects.RoundedImageView;

/**
 * Business rows of a sub-category list and of search results: icon, name and category. A tap opens
 * the business page (Main on "bizinfo") with the row's fields, as the near-me info button does. A
 * list whose first row has biz_id "error" (the server's "nothing found") shows no rows.
 */
public class GridAdapter extends MarketRowsAdapter<HashMap<String, String>> {

    public GridAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
        super(activity, rows);
    }

    @Override
    public int getCount() {
        if (rows.isEmpty() || "error".equals(rows.get(0).get("biz_id"))) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, R.layout.bizlist_item, parent);
        final HashMap<String, String> biz = rows.get(position);
        text(row, R.id.bizlistName, biz.get("biz_short_name"));
        text(row, R.id.bizlistCategory, biz.get("cat_name"));
        icon((RoundedImageView) row.findViewById(R.id.bizlistIcon), biz.get("biz_icon"), 50);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent x = new Intent(activity, Main.class);
                Bundle b = new Bundle();
                b.putString("layout", "bizinfo");
                b.putString("bizname", appHelpers.stripSlashes(biz.get("biz_short_name")).trim());
                b.putString("icon", trim(biz.get("biz_icon")));
                for (String key : new String[]{"biz_icon", "description", "biz_modules", "biz_id", "biz_first_id", "biz_num_mod", "ms_view_type", "rating", "biz_layout"}) {
                    b.putString(key, trim(biz.get(key)));
                }
                b.putString("catname", trim(biz.get("cat_name")));
                x.putExtras(b);
                activity.startActivity(x);
            }
        });
        return row;
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }
}
