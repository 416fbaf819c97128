/*
 * Builds the third tab-bar button layout and records the starting module's position as the marked
 * icon. If the hosting activity was opened with "frompush" set to "1", it shows the push view.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.talnonor.R;

import java.util.ArrayList;

public class TabBarButtons3 extends extendTabBarFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mainLayout = inflater.inflate(R.layout.frame_buttonsmenu3, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		
		// A first id of "0" skips the lookup, and position 0 is marked.
		int firstMode = Integer.parseInt(BizInfo.BizProperty.get_biz_first_id());

		// map the configured first module id to its position in the tab bar
		if(firstMode != 0){
			ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
			int numberOfActions = tabbarList.size();
			String firstModId = String.valueOf(firstMode);
			// The loop has no break, so the last entry with index "1" and a matching mod id wins.
			// For example, a first id of 12 that matches at position 3 yields 3. If nothing
			// matches, the raw id is kept.
			for (int i = 0; i < numberOfActions; i++) {
				BizNavigationObject currNavObj = tabbarList.get(i);
				if(currNavObj.getIndex().equals("1") && currNavObj.getModId().equals(firstModId)){
					firstMode = i;
				}
			}
		}
		fillButtons3(firstMode);
		((extendLayouts)getActivity()).markedIconPosition.add(String.valueOf(firstMode));
		Bundle b = ((extendLayouts)this.getActivity()).getIntent().getExtras();
		if(b.getString("frompush") != null && b.getString("frompush").equals("1"))
			((extendLayouts)this.getActivity()).showPush();	
		return mainLayout;
	}
}
