/*
 * Inflates the fourth tab-bar button layout and fills its buttons. It then shows the push view
 * when the hosting activity's intent extras carry "frompush" equal to "1". No marked icon position
 * is recorded here.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

public class TabBarButtons4 extends extendTabBarFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		mainLayout = inflater.inflate(R.layout.frame_buttonsmenu4, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;

		fillButtons4();	
		Bundle b = ((extendLayouts)this.getActivity()).getIntent().getExtras();
		if(b.getString("frompush") != null && b.getString("frompush").equals("1"))
			((extendLayouts)this.getActivity()).showPush();	
		return mainLayout;
	}
}
