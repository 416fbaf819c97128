package com.market;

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
 * Rows of the favourites screen, built from the local favourite tables: icon, name, category and a
 * remove control. The remove control carries the business id as its tag and calls
 * Main.btnRemove_click through its android:onClick. A tap on the row opens the business app, as
 * the preview button does. The list is kept by reference: Main clears and refills it.
 */
public class FavoGridAdapter extends BaseAdapter {

	private final Main activity;
	private final ArrayList<HashMap<String, String>> rows;

	public FavoGridAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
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
			// Inflated through the activity, so the row's android:onClick reaches Main.
			row = activity.getLayoutInflater().inflate(R.layout.favorites_item, parent, false);
		}
		final HashMap<String, String> biz = rows.get(position);

		TextView name = (TextView) row.findViewById(R.id.favoritesName);
		name.setTypeface(activity.talnonorFont);
		name.setText(clean(biz.get("biz_short_name")));

		TextView category = (TextView) row.findViewById(R.id.favoritesCategory);
		category.setTypeface(activity.talnonorFont);
		category.setText(clean(biz.get("biz_category_name")));

		RoundedImageView icon = (RoundedImageView) row.findViewById(R.id.favoritesIcon);
		String bizIcon = clean(biz.get("biz_icon"));
		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizIcon), bizIcon);
		icon.setTag(iconURL);
		activity.imageLoader.DisplayLiveImage(iconURL, activity, icon, 50, 50);

		View remove = row.findViewById(R.id.favoritesRemove);
		remove.setTag(biz.get("biz_id"));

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

	private static String clean(String text) {
		return text == null ? "" : text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
	}
}
