/*
 * Binds a list of appointment slots, each a map of meet_* values, to list rows, using a ViewHolder
 * kept in each row's tag so inflated rows are reused. Each row shows the start time and date,
 * meeting type, employee name and picture, coloured from BizProperty.themeObject. The choose
 * button carries its row position in its tag. When pressed, its listener fills the caller-supplied
 * appDetais panel with that slot's details, stores start and end timestamps, type id and employee
 * id in view tags, and shows the panel with overlayShade.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ParserError", "ParserError"})
public class AppointmentAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	// Working field that getView overwrites on each call before returning it.
	View vi;

	// Each map must hold meet_emp_name, meet_start_timestamp, meet_end_timestamp, meet_type_name,
	// meet_type_id, meet_emp_id and meet_emp_pic; a missing key makes toString throw a
	// NullPointerException.
	private ArrayList<HashMap<String,Object>> levelsList = new ArrayList<HashMap<String,Object>>();;


	private int layoutID;
	public boolean activitySwitchFlag = false;
	public boolean isScrolling;
	
	// Both panels must be assigned by the owner before any choose button is pressed, since the
	// click listener uses them directly.
	public LinearLayout appDetais;
	public LinearLayout overlayShade;
	public myImageLoader imageLoader; 



	

	/** Creating the adapter. */
	public AppointmentAdapter(Activity pActivity, ArrayList<HashMap<String,Object>> pLevelsList, int pLayoutID) 
	{
		this.activity = pActivity;
		// The list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		this.levelsList = pLevelsList;
		this.layoutID = pLayoutID;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new myImageLoader(this.activity); 

	}

	@Override
	public int getCount()
	{
		return this.levelsList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself rather than the map, so callers must index levelsList to get
		// the slot.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public static class ViewHolder 
	{
		public TextView txtDateFrom;
		public TextView txtEventName;
		public TextView txtWith;
		public TextView txtWithContent;
		public TextView txtName;
		public TextView txtDateLabel;
		public TextView txtAddress;
		public TextView txtAddressContent;
		public ImageView employeePic;
		public CardView card_view;


		public TextView btn_choose; 

		/**
		 * Set only when the row is first inflated, so a recycled row keeps its original position;
		 * the click path reads the button tag instead.
		 */
		public int pos;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		vi = convertView;

		ViewHolder holder;


		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from its tag.
		if (convertView == null) {

			vi = inflater.inflate(layoutID, null);

			holder = new ViewHolder();

			holder.txtDateFrom = (TextView) vi.findViewById(R.id.txtDateFrom);
			holder.txtEventName = (TextView) vi.findViewById(R.id.txtEventName);
			holder.txtWith = (TextView) vi.findViewById(R.id.txtWith);
			holder.txtWithContent = (TextView) vi.findViewById(R.id.txtWithContent);
			holder.txtName = (TextView) vi.findViewById(R.id.txtName);
			holder.txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
			holder.txtAddressContent = (TextView) vi.findViewById(R.id.txtAddressContent);
			holder.employeePic = (ImageView) vi.findViewById(R.id.employeePic);
			holder.btn_choose = (TextView) vi.findViewById(R.id.btn_choose);
			holder.txtDateLabel = (TextView) vi.findViewById(R.id.txtDateLabel);
			holder.card_view = (CardView) vi.findViewById(R.id.card_view);

			holder.pos = position;

			vi.setTag(holder);
		}
		else
			holder = (ViewHolder) vi.getTag();
		
			// Every text and colour below is set on each call, because a recycled row still shows
			// the previous slot's values.
			String txtDateLabel = appHelpers.getSession("menu_label_398", this.activity);
			holder.txtDateLabel.setText(String.format("%s:", txtDateLabel));	
			holder.txtDateLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
			
			
			String txtWith = appHelpers.getSession("menu_label_209", this.activity);
			holder.txtWith.setText(String.format("%s:", txtWith));
			holder.txtWith.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
			
			String txtWithContent = this.levelsList.get(position).get("meet_emp_name").toString().trim(); 
			holder.txtWithContent.setText(txtWithContent);
			holder.txtWithContent.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			
			String txtName = appHelpers.getSession("menu_label_400", this.activity);
			holder.txtName.setText(String.format("%s:", txtName));
			holder.txtName.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
			
	
			// The timestamp is stored as text and parsed with Long.valueOf, so a non-numeric value
			// throws NumberFormatException; the row shows "time, date".
			String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(this.levelsList.get(position).get("meet_start_timestamp").toString()));				
			String dTime = appHelpers.getTimeFromTimestamp(Long.valueOf(this.levelsList.get(position).get("meet_start_timestamp").toString()));								
			holder.txtDateFrom.setText(String.format("%s, %s",dTime,dDate));
			holder.txtDateFrom.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			
			holder.card_view.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
			
			// The two replaceAll calls turn a backslash before a quote into the bare quote, so
			// Doctor\'s visit becomes Doctor's visit.
			String elementHeader = this.levelsList.get(position).get("meet_type_name").toString().trim();	
			//fix to "'"
			elementHeader = elementHeader.replaceAll("\\\\'", "'");
			//fix to """
			elementHeader = elementHeader.replaceAll("\\\\\"", "\"");		
			holder.txtEventName.setText(elementHeader);

			holder.txtEventName.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			
		    try
		    {
		    	// Loads the picture at 100 by 100 into the bizImages folder of the current
		    	// business, using avatar as the fallback; any exception is only logged, so one bad
		    	// picture does not stop the row.
		    	imageLoader.DisplayImage(this.levelsList.get(position).get("meet_emp_pic").toString(), this.activity, holder.employeePic,String.format("bizImages/%s",BizProperty.bizGeneralInfoData.getBiz_id()),100,100,R.drawable.avatar);
		    }
		    catch (Exception ex)
		    {
		        if (ex.getMessage() != null)
		        	Log.e("error",ex.getMessage());
		    }
		    //////////////////////////// ====================  BUTTONS PRESSED ====================  ////////////////////////////
		    
		    //Translating choose button to relevant language
		    holder.btn_choose.setText(appHelpers.getSession("menu_label_152", this.activity));
		    holder.btn_choose.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
		    // Updated on every bind, so a recycled button always reports the row it now shows.
		    holder.btn_choose.setTag(position);
		    
		    // A new listener is set on each bind and replaces the one from the row's previous use.
		    holder.btn_choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
								
					int index = (Integer)v.getTag();

					//Logic for showing appt details
					TextView txtDateDetails = (TextView)appDetais.findViewById(R.id.txtDateDetails);
					TextView txtTimeDetails = (TextView)appDetais.findViewById(R.id.txtTimeDetails);
					
					TextView textDetailsMeeting = (TextView)appDetais.findViewById(R.id.textDetailsMeeting);
					TextView textDetailsWith = (TextView)appDetais.findViewById(R.id.textDetailsWith);
					EditText edittextRequest = (EditText)appDetais.findViewById(R.id.edittextRequest);
					TextView btn_setmeet = (TextView)appDetais.findViewById(R.id.btn_setmeet);
					ImageView detailsEmployeePic = (ImageView)appDetais.findViewById(R.id.detailsEmployeePic);
					
	
					txtDateDetails.setText(appHelpers.getDateFromTimestamp(Long.valueOf(levelsList.get(index).get("meet_start_timestamp").toString())));
					txtTimeDetails.setText(String.format("%s - %s",appHelpers.getTimeFromTimestamp(Long.valueOf(levelsList.get(index).get("meet_start_timestamp").toString())),appHelpers.getTimeFromTimestamp(Long.valueOf(levelsList.get(index).get("meet_end_timestamp").toString()))));
					// The details panel uses the raw meet_type_name, without the quote
					// replacements applied to the row.
					textDetailsMeeting.setText(levelsList.get(index).get("meet_type_name").toString());
					textDetailsWith.setText(levelsList.get(index).get("meet_emp_name").toString());
					// Cleared so a request typed for a previous slot does not carry over.
					edittextRequest.setText("");
	
					
					try
				    {
						imageLoader.DisplayImage(levelsList.get(index).get("meet_emp_pic").toString(), activity, detailsEmployeePic,String.format("bizImages/%s",BizProperty.bizGeneralInfoData.getBiz_id()),100,100,R.drawable.avatar);
				    }
				    catch (Exception ex)
				    {
				        if (ex.getMessage() != null)
				        	Log.e("error",ex.getMessage());
				    }
					
					
					txtDateDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
					txtTimeDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
					textDetailsMeeting.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
					textDetailsWith.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
					edittextRequest.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
						            
					// Assumes the field's background is a GradientDrawable; any other background
					// type throws ClassCastException here.
					GradientDrawable searchBackground = (GradientDrawable) edittextRequest.getBackground();		
					searchBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
					searchBackground.setStroke(2, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()) );
					
					//passing the meeting time to this object
					btn_setmeet.setTag(String.format("%s,%s", levelsList.get(index).get("meet_start_timestamp"),levelsList.get(index).get("meet_end_timestamp")));
					
					//set current meeting type
					textDetailsMeeting.setTag(levelsList.get(index).get("meet_type_id").toString());
					
					
					//set current employee.id
					textDetailsWith.setTag(levelsList.get(index).get("meet_emp_id").toString());
					
					// The panel is shown only after its tags are set: btn_setmeet holds
					// "start,end" such as "1000,4600", textDetailsMeeting holds the type id and
					// textDetailsWith holds the employee id.
					appDetais.setVisibility(View.VISIBLE);
					overlayShade.setVisibility(View.VISIBLE);
					
				}
		    
		    });
		    
			

		return vi;
	}

}
