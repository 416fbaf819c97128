package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
public class GridAdapter extends BaseAdapter {

	private final Main activity;
	private final ArrayList<HashMap<String, String>> rows;

	public GridAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		if (rows.isEmpty() || "error".equals(rows.get(0).get("biz_id"))) {
			return 0;
		}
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
			row = activity.getLayoutInflater().inflate(R.layout.bizlist_item, parent, false);
		}
		final HashMap<String, String> biz = rows.get(position);

		TextView name = (TextView) row.findViewById(R.id.bizlistName);
		name.setTypeface(activity.talnonorFont);
		name.setText(clean(biz.get("biz_short_name")));

		TextView category = (TextView) row.findViewById(R.id.bizlistCategory);
		category.setTypeface(activity.talnonorFont);
		category.setText(clean(biz.get("cat_name")));

		RoundedImageView icon = (RoundedImageView) row.findViewById(R.id.bizlistIcon);
		String bizIcon = clean(biz.get("biz_icon"));
		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizIcon), bizIcon);
		icon.setTag(iconURL);
		activity.imageLoader.DisplayLiveImage(iconURL, activity, icon, 50, 50);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent x = new Intent(activity, Main.class);
				Bundle b = new Bundle();
				b.putString("layout", "bizinfo");
				b.putString("icon", trim(biz.get("biz_icon")));
				b.putString("bizname", clean(biz.get("biz_short_name")));
				b.putString("catname", trim(biz.get("cat_name")));
				b.putString("description", trim(biz.get("description")));
				b.putString("biz_modules", trim(biz.get("biz_modules")));
				b.putString("biz_id", trim(biz.get("biz_id")));
				b.putString("biz_first_id", trim(biz.get("biz_first_id")));
				b.putString("biz_num_mod", trim(biz.get("biz_num_mod")));
				b.putString("ms_view_type", trim(biz.get("ms_view_type")));
				b.putString("biz_icon", trim(biz.get("biz_icon")));
				b.putString("rating", trim(biz.get("rating")));
				b.putString("biz_layout", trim(biz.get("biz_layout")));
				x.putExtras(b);
				activity.startActivity(x);
			}
		});
		return row;
	}

	private static String trim(String text) {
		return text == null ? null : text.trim();
	}

	private static String clean(String text) {
		return text == null ? "" : text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
	}
}
