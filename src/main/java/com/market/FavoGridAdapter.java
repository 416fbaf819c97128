package com.market;

import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import ui.objects.RoundedImageView;

/**
 * Rows of the favourites screen, built from the local favourite tables: icon, name, category and a
 * remove control. The remove control carries the business id as its tag and calls
 * Main.btnRemove_click through its android:onClick. A tap on the row opens the business app, as
 * the preview button does.
 */
public class FavoGridAdapter extends MarketRowsAdapter<HashMap<String, String>> {

    public FavoGridAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
        super(activity, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated through the activity, so the row's android:onClick reaches Main.
        View row = row(convertView, R.layout.favorites_item, parent);
        final HashMap<String, String> biz = rows.get(position);
        text(row, R.id.favoritesName, biz.get("biz_short_name"));
        text(row, R.id.favoritesCategory, biz.get("biz_category_name"));
        icon((RoundedImageView) row.findViewById(R.id.favoritesIcon), biz.get("biz_icon"), 50);
        text(row, R.id.favoritesRemove, appHelpers.getSession("menu_label_43", activity)).setTag(biz.get("biz_id"));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_preview_Click sends the activity's biz_id field, so it is set first.
                activity.biz_id = biz.get("biz_id");
                activity.btn_preview_Click(biz.get("biz_first_id"), biz.get("biz_num_mod"), biz.get("biz_mod_mod_name"), biz.get("ms_view_type"), biz.get("biz_layout"));
            }
        });
        return row;
    }
}
