package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the sub-category screen: the sub-category's name. A tap opens its businesses (Main on
 * "bizlist" with SUB_CAT_ID and TEXT).
 */
public class ButtonSubCatAdapter extends BaseAdapter {

	private final Main activity;
	private final ArrayList<HashMap<String, String>> rows;

	public ButtonSubCatAdapter(Main activity, ArrayList<HashMap<String, String>> rows) {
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
			row = activity.getLayoutInflater().inflate(R.layout.subcategory_item, parent, false);
		}
		final HashMap<String, String> subCategory = rows.get(position);

		TextView name = (TextView) row.findViewById(R.id.subcategoryItemName);
		name.setTypeface(activity.talnonorFont);
		name.setText(subCategory.get("sub_cat_name"));

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent x = new Intent(activity, Main.class);
				Bundle b = new Bundle();
				b.putString("layout", "bizlist");
				b.putString("SUB_CAT_ID", subCategory.get("sub_cat_id"));
				b.putString("TEXT", subCategory.get("sub_cat_name"));
				x.putExtras(b);
				activity.startActivity(x);
			}
		});
		return row;
	}
}
