/*
 * Binds each sub-category map to a new or recycled subcategory_item row, and hands a tap to the
 * shared open helper.
 */
package com.market;

import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the sub-category screen: the sub-category's name. A tap opens its businesses (Main on
 * "bizlist" with SUB_CAT_ID and TEXT).
 */
public class ButtonSubCatAdapter extends MarketRowsAdapter<HashMap<String, String>> {

    public ButtonSubCatAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
        super(activity, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, R.layout.subcategory_item, parent);
        final HashMap<String, String> subCategory = rows.get(position);
        text(row, R.id.subcategoryItemName, subCategory.get("sub_cat_name"));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so a recycled row opens the
                // sub-category it now shows rather than the one it showed before.
                open("bizlist", "SUB_CAT_ID", subCategory.get("sub_cat_id"), subCategory.get("sub_cat_name"));
            }
        });
        return row;
    }
}
