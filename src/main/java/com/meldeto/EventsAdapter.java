/*
 * Renders meeting cards from a list of PTMeetingObject. getView inflates the row layout only when
 * no recycled view is passed in, caching its child views in a ViewHolder kept as the view's tag.
 * It then fills labels from session strings, the employee name, start and end date-times, the
 * business address and the meeting type, all coloured from the shared BizInfo theme. Last, it asks
 * the image loader for the employee picture.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class EventsAdapter extends BaseAdapter{

	private Activity activity;
	ArrayList<PTMeetingObject> levelsList = new ArrayList<PTMeetingObject>();
	private LayoutInflater inflater=null;
	public myImageLoader imageLoader;
	View vi;
	public boolean activitySwitchFlag = false;
	String elementHeader;
	private int layoutID;
	public boolean isScrolling;
	public EventsAdapter(Activity pActivity,ArrayList <PTMeetingObject> pLevelsList, int pLayoutID){
		activity = pActivity;
		levelsList = pLevelsList;
		layoutID = pLayoutID;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity);
	}
	@Override
	public int getCount() {
		return levelsList.size();
	}
	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the PTMeetingObject at that index.
		return pos;
	}
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	// getView uses every field here without a null check, so the layout passed in must contain all
	// of these ids.
	public static class ViewHolder{
		
		public int pos;
		public TextView txtEventName;
		public TextView txtDateFrom;
		public TextView txtDateTo;
		public TextView txtWith;
		public TextView txtWithContent;
		public TextView txtFrom;
		public TextView txtAddress;
		public TextView txtAddressContent;
		public CardView card_view;
		public ImageView employeePic;
		
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		vi=convertView;
		
		if(convertView==null)
		{
			vi = inflater.inflate(layoutID, null);
			holder=new ViewHolder();

			holder.txtDateFrom = (TextView)vi.findViewById(R.id.txtDateFrom);
			holder.txtEventName = (TextView)vi.findViewById(R.id.txtEventName);
			holder.txtWith = (TextView)vi.findViewById(R.id.txtWith);
			holder.txtWithContent = (TextView)vi.findViewById(R.id.txtWithContent);
			holder.txtFrom = (TextView)vi.findViewById(R.id.txtFrom);
			holder.txtAddress = (TextView)vi.findViewById(R.id.txtAddress);
			holder.txtAddressContent = (TextView)vi.findViewById(R.id.txtAddressContent);
			holder.txtDateTo = (TextView)vi.findViewById(R.id.txtDateTo);
			holder.employeePic = (ImageView)vi.findViewById(R.id.employeePic);
			holder.card_view = (CardView)vi.findViewById(R.id.card_view);

			holder.pos = pos;
			vi.setTag(holder);
		}
		else 			
			holder=(ViewHolder)vi.getTag();

		
		// Row labels come from session-stored strings and get a trailing colon.
		String txtWith = appHelpers.getSession("menu_label_209", activity);
		holder.txtWith.setText(String.format("%s:", txtWith));
		holder.txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		// getEmployeName must not return null, since trim is called on it directly.
		String txtWithContent = levelsList.get(pos).getEmployeName().trim();
		holder.txtWithContent.setText(txtWithContent);
		holder.txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		String txtFrom = appHelpers.getSession("menu_label_210", activity);
		holder.txtFrom.setText(String.format("%s:", txtFrom));
		holder.txtFrom.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		// Start and end timestamps go through Long.valueOf, which throws NumberFormatException on
		// non-numeric text, before the helpers turn them into date and time strings.
		String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(levelsList.get(pos).getStartTimeStamp()));
		String dTime = appHelpers.getTimeFromTimestamp(Long.valueOf(levelsList.get(pos).getStartTimeStamp()));
		
		String dDateEnd = appHelpers.getDateFromTimestamp(Long.valueOf(levelsList.get(pos).getEndTimeStamp()));
		String dTimeEnd = appHelpers.getTimeFromTimestamp(Long.valueOf(levelsList.get(pos).getEndTimeStamp()));
		
		// Same-day meetings compare the formatted date strings; for times 09:00 and 10:30 the
		// first line reads "<date>, 09:00 - 10:30" and the second line is hidden.
		if(dDate.equals(dDateEnd)){
			dTime = String.format("%s - %s", dTime, dTimeEnd);
			holder.txtDateTo.setVisibility(View.GONE);
		}
		else
		{
			// On different days the first line ends with a dash, and the second line shows the end
			// date and time.
			dTime = String.format("%s -", dTime);
			holder.txtDateTo.setVisibility(View.VISIBLE);
		}
		
			
		holder.txtDateFrom.setText(String.format("%s, %s", dDate, dTime));
		holder.txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		// The end line is filled even when hidden, so it is ready once a recycled view becomes
		// visible again.
		holder.txtDateTo.setText(String.format("%s, %s", dDateEnd, dTimeEnd));
		holder.txtDateTo.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		
		String txtAddress = appHelpers.getSession("menu_label_86", activity);
		holder.txtAddress.setText(String.format("%s:", txtAddress));
		holder.txtAddress.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		// The address is the business's full address, the same on every card.
		holder.txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
		holder.txtAddressContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		holder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
		
		// Backslash-escaped quotes in the meeting type name are turned back into plain quotes.
		elementHeader = levelsList.get(pos).getMeetingTypeName().trim();
		elementHeader = elementHeader.replaceAll("\\\\'", "'");
		elementHeader = elementHeader.replaceAll("\\\\\"", "\"");
    		
		holder.txtEventName.setText(elementHeader);
		holder.txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		try{
			// The picture is cached under bizImages/<business id> with R.drawable.avatar as the
			// fallback.
			imageLoader.DisplayImage(levelsList.get(pos).getEmployePic(), activity, holder.employeePic, 
					String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
					100, 100, R.drawable.avatar);
        }catch(Exception e){
        	// Only exceptions that carry a message are logged; the row is still returned either
        	// way.
        	if(e.getMessage() != null)
        		Log.e("error", e.getMessage());
        }

		return vi;
	}
}
