/*
 * Binds notification objects to cards built from a caller-chosen layout. Each card shows a
 * localised send time, the message text and a details label from menu_label_397. getView reuses
 * the ViewHolder in a recycled view's tag, or inflates the layout and creates one. The send time
 * is read as UTC and shown in the device's time zone, with the date order and clock style picked
 * by userData.country.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

@SuppressLint({"ParserError", "ParserError"})
public class PushAdapter extends BaseAdapter {
	View vi;
	ArrayList<PTNotificationObject> levelsList = new ArrayList<PTNotificationObject>();
	private Activity activity;
	private LayoutInflater inflater=null;
	public myImageLoader imageLoader;
	public boolean activitySwitchFlag = false, isScrolling;
	// Layout inflated for each new row; it must hold txtTime, txtMess, btn_details and card_view,
	// since none of them is null-checked.
	private int layoutID;
	
	// ViewHolder
	public static class ViewHolder {
		public TextView txtTime, txtMess, btn_details;
		CardView card_view;
	}
	
	// Constructor
	public PushAdapter(Activity pActivity, ArrayList<PTNotificationObject> pLevelsList, int pLayoutID) {
		activity = pActivity;
		levelsList = pLevelsList;
		layoutID = pLayoutID;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity);
	}

	@Override
	public int getCount() {
		return levelsList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vi = convertView;

		ViewHolder holder = null;

		if (convertView == null) {
			vi = inflater.inflate(layoutID, null);

			holder = new ViewHolder();
			holder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
			holder.txtMess = (TextView) vi.findViewById(R.id.txtMess);
			holder.btn_details = (TextView) vi.findViewById(R.id.btn_details);
			holder.card_view = (CardView) vi.findViewById(R.id.card_view);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		holder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

		holder.btn_details.setText(appHelpers.getSession("menu_label_397", activity));
		holder.btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

		// A null send time leaves the time view as it is.
		if (levelsList.get(position).getSendTime() != null) {
			String elementDescription = levelsList.get(position).getSendTime().trim();

			Date mDate = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// Setting UTC makes the stored text be read as UTC, while df and tf below keep the
			// device zone, so the shown time is converted to local time.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				mDate = sdf.parse(elementDescription);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Format The Time
			DateFormat df, tf;

			// Country "1" gets month-first dates and a 12-hour clock, so 14:05 UTC in a UTC device
			// zone and English locale shows as 02:05 PM. Any other value gets day-first dates and
			// a 24-hour clock.
			if (userData.country.equals("1")) {
				df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
				tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			} else {
				df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			}

			if (mDate != null) {
				String datePart = df.format(mDate);
				String timePart = tf.format(mDate);

				holder.txtTime.setText(String.format("%s %s", datePart, timePart));
			} else {
				// When parsing failed, the trimmed raw text is shown instead.
				holder.txtTime.setText(elementDescription);
			}
			holder.txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		}

		if (levelsList.get(position).getMessage() != null){
			// Backslash-escaped quotes are unescaped, so \" becomes " and \' becomes '.
			String elementDescription = levelsList.get(position).getMessage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
			holder.txtMess.setText(elementDescription);
			holder.txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		}

		return vi;
	}
}
