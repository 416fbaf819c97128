package com.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the market's category screen: the category's icon and name. A tap opens its
 * sub-categories (Main on "subcategory" with Cat_id and TEXT).
 */
public class ButtonCategoryAdapter extends MarketRowsAdapter<HashMap<String, String>> {

    public ButtonCategoryAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
        super(activity, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, R.layout.category_item, parent);
        final HashMap<String, String> category = rows.get(position);
        text(row, R.id.categoryItemName, category.get("cat_name"));

        // The category icon is the near-me chip art: a bundled asset, else the same name on the
        // server.
        ImageView icon = (ImageView) row.findViewById(R.id.categoryItemIcon);
        String iconName = String.format("near_me_%s.png", category.get("cat_id"));
        String iconURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", activity), iconName);
        icon.setTag(iconURL);
        activity.imageLoader.DisplayAssetImage(iconURL, "graphics/category/" + iconName, activity, icon, 50, 50);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("subcategory", "Cat_id", category.get("cat_id"), category.get("cat_name"));
            }
        });
        return row;
    }
}
