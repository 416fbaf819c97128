/*
 * Binds news entries to rows; each entry is a string map with keys headLine, postTime_date and
 * bodyImage. A row shows the headline, how long ago it was posted, a "more" label, an image and a
 * share icon. getView reuses a recycled row through the ViewHolder in its tag, or inflates
 * layout_news and creates one. The post time is parsed and turned into a minutes, hours or days
 * ago text. The share icon is an SVG tinted with theme colour 3, and clicking it shares the
 * headline and image name taken from the map stored in the icon's tag.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

@SuppressLint({"ParserError","ParserError"})
public class NewsAdapter extends BaseAdapter {

	View vi;
	private LinkedList<HashMap<String, String>> newsList = new LinkedList<HashMap<String, String>>();
	private Activity activity;
	public static final String APP_ID = "YOUR_APP_ID";
	public myImageLoader imageLoader;
	private LayoutInflater inflater = null;
	public boolean activitySwitchFlag = false, isScrolling;
	private String apiError;
	private Button clickedTapButton = null;
	private ProgressDialog pd;
	// One holder field is shared by all getView calls and reassigned at the start of each, so it
	// points only at the row currently being bound.
	private ViewHolder holder;
	public boolean isBizNews = false;
	private String bizIcon;
	private String finalHTML = "";
	private SectionAdapter adapterMenu;
	String themeName;

	// ViewHolder
	public static class ViewHolder {
		TextView newsTitle, newsTime, moreTitle;
		ImageView newsImage;
		ImageView shareImage;
	}

	// Constructor
	public NewsAdapter(Activity pActivity, LinkedList<HashMap<String, String>> pNewsList, SectionAdapter menuAdapter) {
		activity = pActivity;
		newsList = pNewsList;
		adapterMenu = menuAdapter;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity);

		// The theme name is read once here, so the share icon path uses the theme in effect when
		// the adapter was built.
		themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
	}

	@Override
	public int getCount() { return newsList.size(); }

	@Override
	public Object getItem(int pos) { return pos; }

	@Override
	public long getItemId(int pos) { return pos; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_news, null);

			holder = new ViewHolder();

			//[START] ViewHolder Elements Assign
			holder.newsTitle = (TextView) vi.findViewById(R.id.newsTitle);
			holder.newsTime = (TextView) vi.findViewById(R.id.newsTime);
			holder.moreTitle = (TextView) vi.findViewById(R.id.moreTitle);
			holder.newsImage = (ImageView) vi.findViewById(R.id.newsImage);
			holder.shareImage = (ImageView) vi.findViewById(R.id.shareImage);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		//[END] ViewHolder Elements Assign

		String s = newsList.get(position).get("bizID");

		//(1) -> News Title
		String headline = String.format("%s", newsList.get(position).get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.newsTitle.setText(headline);
		holder.newsTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		//(2) -> News Time Stamp
		String elementDescription = newsList.get(position).get("postTime_date").trim();
		Calendar today = Calendar.getInstance();
		Calendar thatDay = Calendar.getInstance();

		// mDate starts as the moment thatDay was created, and that value is kept when the post
		// time cannot be parsed. The parser reads text in the device's default time zone.
		Date mDate = thatDay.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		try {
			mDate = sdf.parse(elementDescription);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		thatDay.setTime(mDate);

		String dtData = "";

		// Methods For Getting Time Data
		long mins = Math.round((appHelpers.converLocalTimeToUtcTime(today.getTimeInMillis()) - thatDay.getTimeInMillis()) / 1000L / 60L);
		// A gap of zero or fewer minutes leaves the time text empty.
		if (mins > 0) {
			String multyTime = mins > 1 ? "s" : "";
			dtData = String.format("%s minute%s", Long.valueOf(mins), multyTime);

			if (mins >= 60) {
				// Long division already drops the remainder, so 130 minutes gives 2 and reads "2
				// hours ago". 1500 minutes gives 25 hours, then 1, and reads "1 day ago".
				mins = Math.round(mins / 60);
				multyTime = mins > 1 ? "s" : "";
				dtData = String.format("%s hour%s", Long.valueOf(mins), multyTime);

				if (mins >= 24) {
					mins = Math.round(mins / 24);
					multyTime = mins > 1 ? "s" : "";
					dtData = String.format("%s day%s", Long.valueOf(mins), multyTime);
				}
			}
			dtData = String.format("%s ago", dtData);
		}

		holder.newsTime.setText(dtData);
		holder.newsTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		//(3)
		holder.moreTitle.setText(appHelpers.getSession("menu_label_325", activity));
		holder.moreTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

		//(4) -> News Image
		if (!newsList.get(position).get("bodyImage").trim().equals("transparent.png") && !newsList.get(position).get("bodyImage").trim().isEmpty())
			imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), newsList.get(position).get("bodyImage").trim()), newsList.get(position).get("bodyImage").trim()), activity, holder.newsImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 309, 192, true);
		else
			holder.newsImage.setImageResource(R.drawable.gallery_placeholder);

		//(5) -> News Share Icon
		imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), themeName), "share.svg", holder.shareImage, String.format("theme/%s", themeName), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 27, 27);

		// The row's map is kept on the icon, so the click reads the data of the row the icon
		// currently shows rather than the shared holder.
		holder.shareImage.setTag(newsList.get(position));
		holder.shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> data = (HashMap<String, String>) v.getTag();

				String headline = String.format("%s", data.get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
				String bodyImage = data.get("bodyImage").trim();

				// transparent.png counts as no image, so the shared text becomes the headline
				// followed by a single space.
				if (bodyImage.equals("transparent.png"))
					bodyImage = "";

				appHelpers.onShareClick(activity,
						headline,
						String.format("%s %s", headline, bodyImage),
						headline,
						bodyImage
				);
			}
		});

		return vi;
	}
}
