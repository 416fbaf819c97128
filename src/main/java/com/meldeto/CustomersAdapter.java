/*
 * Fills list rows either for customers or for their message threads, from a list of string-keyed
 * maps; the mode id given to the constructor picks which. getView inflates the row layout only
 * when no recycled view is passed in, and keeps the child views in a ViewHolder stored as the
 * view's tag; then it binds text, theme colours and images for the requested position. In message
 * mode it also formats the message time and wires an info icon that opens a registration screen
 * through mainExtend. The constructor leaves mainExtend null, so the owner must assign it before
 * any click.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.jaltaTix.extendLayouts;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

@SuppressLint({ "ParserError", "ParserError" })
public class CustomersAdapter extends BaseAdapter
{

	private Activity activity;
	// Rows are read by position with the keys cust_first_name, cust_email, msg_new, msg_time,
	// msg_text, cust_id and cust_pic; the constructor replaces this empty list with the caller's
	// list.
	ArrayList<HashMap<String, Object>> levelsList = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater=null;
	public myImageLoader imageLoader;
	// Holds the row view of the current getView call; it is reassigned at the start of each call.
	View vi;
	public boolean activitySwitchFlag = false;
	// Scratch strings that every bind overwrites before use.
	String elementDescription, elementHeader;
	public extendLayouts mainExtend;
	private int layoutID;
	// The value "customers" selects the customer branch in getView; any other value takes the
	// message branch.
	private String modeid;
	public boolean isScrolling;
	// The inflater and image loader are created once here and shared by every row this adapter
	// binds.
	public CustomersAdapter(Activity pActivity,ArrayList <HashMap<String, Object>> pLevelsList, int pLayoutID, String pModid){
		activity = pActivity;
		levelsList = pLevelsList;
		layoutID = pLayoutID;
		modeid = pModid;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity);
	}
	@Override
	public int getCount() {
		return levelsList.size();
	}
	@Override
	public Object getItem(int pos) {
		// Returns the position boxed as an Integer, not the row map, so callers of getItem get an
		// index.
		return pos;
	}
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	// Child views are looked up once per inflated row; a field is null when the chosen layout
	// lacks that id, which is why getView tests each one before use.
	public static class ViewHolder{
		public RelativeLayout frameButton;
		public TextView txtName;
		public TextView txtEmail;
		public ImageView icon;
		public TextView txtTime;
		public ImageView aboutButton;
		public int pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		vi=convertView;
		
		if(convertView==null)
		{
			vi = inflater.inflate(layoutID, null);
			holder=new ViewHolder();

			holder.frameButton = (RelativeLayout)vi.findViewById(R.id.frameButton);
			holder.txtName = (TextView)vi.findViewById(R.id.txtName);
			holder.txtEmail = (TextView)vi.findViewById(R.id.txtEmail);	
			holder.txtTime = (TextView)vi.findViewById(R.id.txtTime);	
			holder.icon = (ImageView)vi.findViewById(R.id.imgButton);
			holder.aboutButton = (ImageView)vi.findViewById(R.id.aboutButton);

			// Records the position at inflate time only; later binds of a recycled row do not
			// update it.
			holder.pos = pos;
			vi.setTag(holder);
		}
		else 			
			holder=(ViewHolder)vi.getTag();


		if(modeid.equals("customers"))
		{
	    	if(holder.txtName != null)
	    	{
	    		// Unlike the email, the name is not null-checked, so a row without cust_first_name
	    		// throws on toString.
	    		elementHeader = levelsList.get(pos).get("cust_first_name").toString().trim();
	    		// These two regexes turn backslash-escaped quotes back into plain ones, so it\'s
	    		// becomes it's.
	    		elementHeader = elementHeader.replaceAll("\\\\'", "'");
	    		elementHeader = elementHeader.replaceAll("\\\\\"", "\"");
	    		
	    		holder.txtName.setText(elementHeader);
	    		// Color.parseColor throws IllegalArgumentException if the theme colour string is
	    		// not a valid colour.
	    		holder.txtName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
	    	}
	    	
	    	if(holder.txtEmail != null)
	    	{
	    		if(levelsList.get(pos).get("cust_email") != null){
	    			elementDescription = levelsList.get(pos).get("cust_email").toString().trim();
	    			elementDescription = elementDescription.replaceAll("\\\\'", "'");
	    			elementDescription = elementDescription.replaceAll("\\\\\"", "\"");
	    			
	    		holder.txtEmail.setText(elementDescription);
	    		holder.txtEmail.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
	    		}
	    		else
	    			holder.txtEmail.setText("");
	    	}
		}
		else
		{
	    	if(holder.txtName != null)
	    	{
	    		String addNewMess = "";
	    		// A non-"0" unread count is appended and the name is bolded, so msg_new "3" shows
	    		// as "Client (3)"; the else branch resets the typeface because recycled rows keep
	    		// their old style.
	    		String count_mess = levelsList.get(pos).get("msg_new").toString().trim();
	    		if(!count_mess.equals("0")){
	    			addNewMess = String.format(" (%s)", count_mess);
	    			holder.txtName.setTypeface(null, Typeface.BOLD);
	    		}
	    		else
	    			holder.txtName.setTypeface(null, Typeface.NORMAL);
	    		
	    		elementHeader = levelsList.get(pos).get("cust_first_name").toString().trim();
	    		elementHeader = elementHeader.replaceAll("\\\\'", "'");
	    		elementHeader = elementHeader.replaceAll("\\\\\"", "\"");
	    		
	    		holder.txtName.setText(String.format("%s%s", elementHeader, addNewMess));
	    		holder.txtName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
	    	}
	    	
	    	if(holder.txtTime != null)
	    		if(levelsList.get(pos).get("msg_time") != null)
	    		{
	    			elementDescription = levelsList.get(pos).get("msg_time").toString().trim();
	    							
					Date mDate = new Date();

					// The stored time is read as UTC and then printed by formatters in the
					// device's default zone, so 12:00:00 shows as 14:00 on a device two hours
					// ahead of UTC.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						// If parsing fails, mDate keeps the current time from new Date(), and the
						// row shows the present moment.
						mDate = sdf.parse(elementDescription);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					DateFormat df = null;
					DateFormat tf = null;
					// Country "1" gets a month-first date and a 12-hour clock with an AM/PM
					// marker; every other value gets a day-first date and a 24-hour clock.
					if(userData.country.equals("1"))
					{
						df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
						tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					}
				    else
				    {						
				    	df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				    	tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				    }
				    
				    // A message from today shows only its time; an older one shows only its date.
				    if(DateUtils.isToday(mDate.getTime()))
				    {
		    			holder.txtTime.setText(String.format("%s", tf.format(mDate)));
				    }
				    else
				    {
		    			holder.txtTime.setText(String.format("%s", df.format(mDate)));
				    }

		    		holder.txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
	    		}
	    		else
	    			holder.txtTime.setText("");
	    	
	    	if(holder.txtEmail != null)
	    	{
	    		if(levelsList.get(pos).get("msg_text") != null){
	    			elementDescription = levelsList.get(pos).get("msg_text").toString().trim();
	    			elementDescription = elementDescription.replaceAll("\\\\'", "'");
	    			elementDescription = elementDescription.replaceAll("\\\\\"", "\"");
	    					
	    		holder.txtEmail.setText(elementDescription);
	    		holder.txtEmail.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
	    		}
	    		else
	    			holder.txtEmail.setText("");
	    	}
	    	
        	
	    	if(holder.aboutButton != null)
	        {
	        	// The position goes in the tag so the click listener, which is replaced on every
	        	// bind, reads the row this view currently shows.
	        	holder.aboutButton.setTag( pos );
	        	
	        	String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
		    	// The icon SVG is fetched from the themeUrl session value under templates/<theme
		    	// name>/info.svg, cached under theme/<theme name> and tinted with theme colour 3.
		    	imageLoader.DisplaySVG(String.format("%s/templates/%s/info.svg", appHelpers.getSession("themeUrl", activity), themeName),
		    			"info.svg", holder.aboutButton, 
		    			String.format("theme/%s", themeName),
		    			BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 55, 70);
		    	
		    	holder.aboutButton.setAlpha(0.5f);
		        
		    	holder.aboutButton.setOnClickListener(new View.OnClickListener() {
		        	
		            @Override
		            public void onClick(View v) {
		            	// Turns the tag set during binding back into the row index.
		            	int viewID = Integer.parseInt(v.getTag().toString());
		            	
		            	String clickedActionName = levelsList.get(viewID).get("cust_first_name").toString().trim();
		            	clickedActionName = clickedActionName.replaceAll("\\\\'", "'");
		            	clickedActionName = clickedActionName.replaceAll("\\\\\"", "\"");
		        		
		            	// The bundle carries the business id and module number, fixed values for
		            	// view type, fromMenu and modID, and this customer's id and unescaped
		            	// name.
		            	Bundle b = new Bundle();
			        	b.putString("biz_id",  BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
			        	b.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
			        	b.putString("ms_view_type", "Registration");
			        	
			        	b.putString("fromMenu", "0");
			        	b.putString("modID", "16");
			        	b.putString("cust_id",  levelsList.get(viewID).get("cust_id").toString());
			        	b.putString("biz_mod_mod_name", clickedActionName);
			        	
			        	mainExtend.changeFragment(b);
		            }
		        });
	        }
	    	
	    	
		}
		
		// Runs in both modes; the avatar URL joins the talnonorUrl session value, the business id
		// and the row's cust_pic file name, caching under customers/<business id> with
		// R.drawable.avatar as the placeholder.
		if(holder.icon != null){
			try{
				String imagUrl = String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), levelsList.get(pos).get("cust_pic").toString().trim());
				imageLoader.DisplayImage(appHelpers.returnImageURL( imagUrl , levelsList.get(pos).get("cust_pic").toString().trim()), activity,  holder.icon, 
						String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30,	R.drawable.avatar);
	        }catch(Exception e){
				// Any failure here, including a NullPointerException from a missing cust_pic, is
				// printed, and the row is still returned.
				e.printStackTrace();
	        }
		}

		return vi;
	}
}
