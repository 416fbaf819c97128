/*
 * Builds the second tab-bar button layout. The configured first module id is turned into the
 * position of a matching navigation item marked with index "1", and that position is passed to
 * fillButtons2 and added to markedIconPosition. When the launching intent carries frompush "1",
 * the push screen is opened.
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

public class TabBarButtons2 extends extendTabBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_buttonsmenu2, container, false);
        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;

        // Module id of the navigation item marked as first
        int firstMode = Integer.parseInt(BizInfo.BizProperty.get_biz_first_id());

        // get Actual page index
        if (firstMode != 0) {
            ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
            int numberOfActions = tabbarList.size();
            // The id string is taken once, before the loop, so changing firstMode inside the loop
            // does not affect the later comparisons.
            String firstModId = String.valueOf(firstMode);

            // There is no break, so the last matching item wins. For example, matches at positions
            // 1 and 4 give 4. With no match, firstMode keeps the module id.
            for (int i = 0; i < numberOfActions; i++) {
                BizNavigationObject currNavObj = tabbarList.get(i);

                if (currNavObj.getIndex().equals("1")) {
                    if (currNavObj.getModId().equals(firstModId)) {
                        firstMode = i;
                    }
                }
            }
        }

        fillButtons2(firstMode);
        ((extendLayouts) getActivity()).markedIconPosition.add(String.valueOf(firstMode));

        // The intent extras must be non-null, because getString is called on them directly.
        Bundle args = ((extendLayouts) getActivity()).getIntent().getExtras();
        if (args.getString("frompush") != null) {
            if (args.getString("frompush").equals("1")) {
                ((extendLayouts) getActivity()).showPush();
            }
        }
        return v;
    }

}
