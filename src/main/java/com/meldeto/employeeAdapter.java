/*
 * Supplies the rows of a spinner over a list of PTEmployee. getView builds the closed view and
 * getDropDownView the rows of the open list. Both inflate spinner_employee_element, keep the child
 * views in a ViewHolder on the row's tag, show the name in theme color 2 and load the employee
 * photo through myImageLoader. The drop-down rows also shade the row at selID with theme color 5.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class employeeAdapter extends BaseAdapter {
	
	private Activity activity;
    private ArrayList<PTEmployee> data;
    private LayoutInflater inflater=null;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    /**
     * Position highlighted in the drop-down list, fixed when the adapter is built.
     */
    private int selID;
    
	public employeeAdapter(Activity a, ArrayList<PTEmployee> d,int selectedID) {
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
     * Stored as the row's tag so recycled rows skip findViewById; spinnerElement is filled only by
     * getDropDownView.
     */
    public static class ViewHolder{
        public TextView employeeName;
        public ImageView imgEmployee;
        public LinearLayout spinnerElement;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse; a reused row brings its
        // holder back from the tag.
        if(convertView==null){
        	
            vi = inflater.inflate(R.layout.spinner_employee_element, parent,false);

            holder=new ViewHolder();
            
            holder.employeeName = (TextView)vi.findViewById(R.id.employeeName);
            holder.imgEmployee = (ImageView)vi.findViewById(R.id.imgEmployee);
           

            
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.employeeName.setText(((PTEmployee)getItem(position)).getName());
        // Color.parseColor throws IllegalArgumentException if the theme value is not a valid color
        // string.
        holder.employeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        
        // An empty employee id hides the image with INVISIBLE rather than GONE, so the space stays
        // and names line up.
        if (((PTEmployee)getItem(position)).getEmployeeId().isEmpty()){
			holder.imgEmployee.setVisibility(View.INVISIBLE);
		}else{
			holder.imgEmployee.setVisibility(View.VISIBLE);
			final String elementImage = ((PTEmployee)getItem(position)).getEmployeePic();
	        if (!elementImage.isEmpty()){
	        	// For a picture "a.jpg" the path is the session "talnonorUrl" value followed by
	        	// "/bizImages/a.jpg" before returnImageURL handles it.
	        	String imageUrl = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity),elementImage),elementImage);
				// The image is cached under bizImages/ plus the current biz id and requested at
				// 100 by 100.
				imageLoader.DisplayImage(imageUrl, activity, holder.imgEmployee,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),100,100,true);
	        }else{
	        	// Setting the avatar explicitly keeps a recycled row from showing the previous
	        	// employee's photo.
	        	holder.imgEmployee.setImageResource(R.drawable.avatar);	
	        }
		}
        return vi;
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
        	
            vi = inflater.inflate(R.layout.spinner_employee_element, parent,false);

            holder=new ViewHolder();
            
            holder.employeeName = (TextView)vi.findViewById(R.id.employeeName);
            holder.imgEmployee = (ImageView)vi.findViewById(R.id.imgEmployee);
            holder.spinnerElement = (LinearLayout)vi.findViewById(R.id.spinnerElement);

            
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.employeeName.setText(((PTEmployee)getItem(position)).getName());
        holder.employeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        
        if (((PTEmployee)getItem(position)).getEmployeeId().isEmpty()){
			holder.imgEmployee.setVisibility(View.INVISIBLE);
		}else{
			holder.imgEmployee.setVisibility(View.VISIBLE);
			final String elementImage = ((PTEmployee)getItem(position)).getEmployeePic();
	        if (!elementImage.isEmpty()){
	        	String imageUrl = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity),elementImage),elementImage);
				imageLoader.DisplayImage(imageUrl, activity, holder.imgEmployee,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),100,100,true);
	        }else{
	        	holder.imgEmployee.setImageResource(R.drawable.avatar);	
	        }
		}
        
        // Only the selected position is shaded, and position 0 never is, so a selID of 0 shades
        // nothing; other rows are reset to transparent because the row may be recycled.
        if (selID == position && position!=0){
        	holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }else{
        	holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
        }
        return vi;
    }
    	
}
