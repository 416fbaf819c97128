/*
 * Supplies spinner rows for a list of PTMeetingDetail, showing each name in theme color 2. getView
 * builds the closed view and getDropDownView the open-list rows. Both inflate
 * spinner_meeting_element and keep the child views in a ViewHolder on the row's tag. Only the
 * drop-down rows use spinnerElement, shading the row at selID with theme color 5.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingDetail;
import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;

public class meetingAdapter extends BaseAdapter {
	
	private Activity activity;
    private ArrayList<PTMeetingDetail> data;
    private LayoutInflater inflater=null;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    /**
     * Position highlighted in the drop-down list, set once in the constructor.
     */
    private int selID;
    
	public meetingAdapter(Activity a, ArrayList<PTMeetingDetail> d,int selectedID) {
        activity = a;
        data = d;
        selID = selectedID;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new myImageLoader(activity);
    }

	public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Kept on the row's tag so a recycled row reuses its looked-up views.
     */
    public static class ViewHolder{
        public TextView meetingType;
        public LinearLayout spinnerElement;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // Inflation happens only when no row is offered for reuse.
        if(convertView==null){
        	
            vi = inflater.inflate(R.layout.spinner_meeting_element, parent,false);

            holder=new ViewHolder();
            
            holder.meetingType = (TextView)vi.findViewById(R.id.meetingType);
            holder.spinnerElement = (LinearLayout)vi.findViewById(R.id.spinnerElement);

            
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.meetingType.setText(((PTMeetingDetail)getItem(position)).getName());
        // Color.parseColor throws IllegalArgumentException on a malformed theme color.
        holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
        
        return vi;
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
        	
            vi = inflater.inflate(R.layout.spinner_meeting_element, parent,false);

            holder=new ViewHolder();
            
            holder.meetingType = (TextView)vi.findViewById(R.id.meetingType);
            holder.spinnerElement = (LinearLayout)vi.findViewById(R.id.spinnerElement);

            
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.meetingType.setText(((PTMeetingDetail)getItem(position)).getName());
        holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
        
        // Position 0 is never shaded, even when selID is 0; every other row is set transparent so
        // a recycled row loses an earlier highlight.
        if (selID == position && position!=0){
        	holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }else{
        	holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
        }
        return vi;
    }
    	
}
