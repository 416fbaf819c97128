/*
 * Shows the business's filtered modules as an animated list of names and opens the module the user
 * taps. The names are read from BizInfo.BizProperty.get_filtered_biz_modules() by the string keys
 * "0", "1" and so on. A row's position maps back to the same key, so list order and module keys
 * must stay aligned.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTNotificationObject;
import com.global.Utils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.dbUtils;

import java.util.ArrayList;

public class Modules_Fragment extends extendBaseFragment {
	
	private ListView MenulistView;
	private ArrayList<String> menuValues;
	private ArrayAdapter<String> adapter;
	ListView list;
	public boolean pagerpouse = false;
	ArrayList<PTNotificationObject> responseLevel = new ArrayList<PTNotificationObject>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.pack_menu, container, false);
		
		mainLayout = view;
		activity = (Activity) view.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		fillBundele();
		setMainLabel(biz_mod_mod_name);
		((extendLayouts) getActivity()).closePB();
		MenulistView = (ListView)mainLayout.findViewById(R.id.pack_menu_list);
		pagerpouse = true;
		// The list is filled in an instance initializer of an anonymous ArrayList subclass, so it
		// is complete before the adapter below receives it.
		menuValues = new ArrayList<String>() {
			/**
		     * Auto Generated SVUID.
		     */
		    private static final long serialVersionUID = -1773393753338094625L;

			{
	    		// Each lookup uses String.valueOf(i), so the modules must be keyed "0" through
	    		// size-1; with three modules the rows are keys "0", "1" and "2" in that order.
	    		for(int i=0; i<BizInfo.BizProperty.get_filtered_biz_modules().size(); i++) {
		    		PTBizModData currMod = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i));
		    		String modName = currMod.getBiz_mod_name();
		    		this.add(modName);
		    	}
	    	}
	    };
		    
        adapter = new ArrayAdapter<String>(activity,
                R.layout.pack_menu_item, android.R.id.text1, menuValues) {
      
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                
                // Each recycled or new row gets its text color from the theme's second color, so
                // the color follows whatever theme object is current when the row is drawn.
                textView.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				return view;
			}	
        };
        
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(MenulistView);
		// The animation duration of 80 ms is set only when the wrapper exposes a view animator;
		// otherwise the adapter's own default is kept.
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}
		MenulistView.setAdapter(animationAdapter);


		MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				menuClickDo(position);
			}
		});
		return view;
	}
	
	public void menuClickDo(int menuClickPosition)
	{
		// Works only because menuValues was built in key order: tapping the third row gives
		// position 2, which reads key "2", the module whose name that row shows.
		PTBizModData selectedMod = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(menuClickPosition));
		new Utils(activity, this).openModule(selectedMod, "0");
	}

	@Override
	public void onResume()
	{
		showNested(false);
		super.onResume();
	}
	
}
