/*
 * Builds the main menu as a grid of the business's filtered modules. onCreateView inflates the
 * layout and sets the shared activity, inflater and db fields. Unless checkOnline returns 0, it
 * fills the header and the grid directly on the UI thread; on 0 it asks the host activity to go
 * back. Tapping a cell opens the module at the same index in modulesList. A weak-referenced
 * handler maps message codes to an error toast, an adapter refresh, afterCode or a menu rebuild.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Main menu showing the filtered modules in a grid.
 */
public class MenuGrid_Fragment extends extendBaseFragment {
    /**
     * The handler holds the fragment only through a weak reference. Messages that arrive after the
     * fragment is collected or detached from its activity are dropped.
     */
    private final MenuGrid_Fragment.mainHandler handler = new MenuGrid_Fragment.mainHandler(this);
    ViewGroup parentLayout;
    MenuGridAdapter adapter;
    CoverFlowAdapter coverCoverFlowAdapter;
    ArrayList<PTBizModData> modulesList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // load the main layout
        mainLayout = inflater.inflate(R.layout.frame_menugrid, container, false);
        parentLayout = container;

        // The activity is taken from the inflated view's context and cast, so the inflater must
        // carry an Activity context.
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        showNested(false);

        // A result of 0 skips all building and returns the bare layout while the host activity
        // navigates back.
        if(checkOnline() != 0) {
            fillBundele();

            fillInfo();
        }else{
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }
    private void fillInfo(){
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        fillMenu();
    }
    private void fillMenu(){
        // add the logo to the menu
        fillLogo();

        GridView grid = (GridView)mainLayout.findViewById(R.id.gridList);
        // Kept in a field so the click listener reads the same list the adapter was built from,
        // and grid positions match list indexes.
        modulesList = BizInfo.BizProperty.get_filtered_modules_array();

        adapter = new MenuGridAdapter(activity, modulesList);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PTBizModData currMod = (PTBizModData) modulesList.get(position);
                // Grid position 3 maps to modulesList.get(3), whose module id is passed along with
                // the position.
                openModule(position, currMod.getBiz_mod_id());
            }
        });

        // close the progress bar
        ((extendLayouts) getActivity()).closePB();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private static class mainHandler extends Handler {
        private final WeakReference<MenuGrid_Fragment> myClassWeakReference;

        public mainHandler(MenuGrid_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<MenuGrid_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MenuGrid_Fragment myClass = myClassWeakReference.get();

            if (myClass != null && myClass.getActivity() != null) {
                // The error text comes from apiError, which must be set before code 0 is posted;
                // after the toast the screen is closed through globalGoBack.
                if(msg.what == 0){
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if(msg.what == 1){
                    // Code 1 only refreshes the existing adapter, so it must not arrive before
                    // fillMenu has created it.
                    myClass.adapter.notifyDataSetChanged();
                }
                if(msg.what == 2){
                    myClass.afterCode();
                }
                if(msg.what == 3){
                    myClass.fillMenu();
                }

                super.handleMessage(msg);
            }
        }
    }
}
