/*
 * Final app-creation screen. It shows a ready message and a button, both texted from session
 * labels, and the button opens the newly created app. goToMyApp reads the server response values
 * stored in FacebookManager.appObject, packs them into a Bundle and starts the matching layout
 * activity. Any exception along the way is only logged.
 */
package com.DalriNor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;

public class GoToAppFragment extends Fragment {
    View mainView;
    LayoutInflater myInflater;
    TextView titleLabel;
    TextView seeMyApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_go_to_app,container,false);
        titleLabel = (TextView)mainView.findViewById(R.id.yourAppIsReadyText);
        seeMyApp = (TextView)mainView.findViewById(R.id.seeMyAppButton);
        setGoToAppLayout();
        return mainView;
    }

    public void setGoToAppLayout()
    {
        titleLabel.setText(appHelpers.getSession("menu_label_348",getActivity()));
        seeMyApp.setText(appHelpers.getSession("menu_label_349",getActivity()));
        seeMyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyApp();
            }
        });
    }

    public void goToMyApp()
    {
        try {
            // Clears the stored current business id before the new one is passed in the bundle.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            String fromLink = "0";
            appHelpers.setSession("fromShortcut", fromLink, getActivity());
            PTCreateAppObject appObject = FacebookManager.appObject;
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", appObject.getResponseBizID());
            bBiz.putString("biz_num_mod", appObject.getResponseBizModCount());
            bBiz.putString("modID", appObject.getResponseBiz_first_mod());
            bBiz.putString("biz_mod_mod_name", appObject.getResponseBizModuleName());
            // Level "1", parent "0" and fromMenu "0" are fixed; the other values are copied from
            // appObject's response fields.
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", appObject.getResponseBizViewType());
            bBiz.putString("fromMenu", "0");

            // The target activity is chosen by name: a layout value of "5" gives
            // com.jaltaTix.Layout5. An unknown value throws ClassNotFoundException, which the catch
            // below only logs.
            Intent i = new Intent(getActivity(), Class.forName(String.format("com.jaltaTix.Layout%s",appObject.getResponseBizLayout())));
            i.putExtras(bBiz);
            // Request code 3 identifies this launch when a result comes back.
            startActivityForResult(i, (3));
        }catch (Exception e){	Log.w("error", e.getMessage());}
    }
}
