package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the market's category screen: the category's icon and name. A tap opens its
 * sub-categories (Main on "subcategory" with Cat_id and TEXT).
 */
public class ButtonCategoryAdapter extends BaseAdapter {

	private final Main activity;
	private final ArrayList<HashMap<String, String>> rows;

	public ButtonCategoryAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.category_item, parent, false);
		}
		final HashMap<String, String> category = rows.get(position);

		TextView name = (TextView) row.findViewById(R.id.categoryItemName);
		name.setTypeface(activity.talnonorFont);
		name.setText(category.get("cat_name"));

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
				Intent x = new Intent(activity, Main.class);
				Bundle b = new Bundle();
				b.putString("layout", "subcategory");
				b.putString("Cat_id", category.get("cat_id"));
				b.putString("TEXT", category.get("cat_name"));
				x.putExtras(b);
				activity.startActivity(x);
			}
		});
		return row;
	}
}
