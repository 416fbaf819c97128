/*
 * Shows the product levels of a shop module in a grid and moves one level deeper when an item is
 * tapped. onCreate sets up the activity, database helper and image loader. When the device is
 * online, onCreateView fills the header and category drawer, then either starts a background fetch
 * or reuses levels already held in responseLevel. The worker thread reports back through
 * mainHandler: message 1 fills the grid and message 0 shows apiError and goes back. A tap writes
 * the next level's name, parent, level number and view type into inherited fields and then calls
 * openModule.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MobileShopMainAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Products_Fragment extends extendBaseFragment {

    /**
     * Levels shown in the grid. The field survives view recreation, so a filled list skips the
     * network call. It is written on the worker thread and read on the main thread after message
     * 1.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
    MobileShopMainAdapter adapter;
    CoverFlowAdapter coverCoverFlowAdapter;
    View vi;
    private LayoutInflater inflater = null;

    /**
     * The worker thread reaches the UI through this handler, which holds the fragment only through
     * a WeakReference.
     */
    private final mainHandler handler = new mainHandler(this);

    private static class mainHandler extends Handler {

        private final WeakReference<Products_Fragment> myClassWeakReference;

        public mainHandler(Products_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Products_Fragment myClass = myClassWeakReference.get();
            // A message is dropped once the fragment has been collected or is no longer added, so
            // views are never touched after it leaves.
            if (myClass != null && myClass.isAdded()) {
                if (msg.what == 0) {
                    // Error path: show apiError as an error toast, close the progress indicator
                    // and navigate back.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    myClass.fillMenu();
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        this.db = new dbUtils(activity);
        this.imageLoader = new myImageLoader(activity);

        this.fillBundele();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_shop_products, container, false); // Inflate the layout for this fragment
        this.mainLayout = view;
        this.myInflater = inflater;

        // When offline, the progress indicator is closed and the app navigates back without
        // filling the screen.
        if (appHelpers.isOnline(activity)) {
            initMobileSearch();
            fillInfo();
            // call api only if there is no exist data
            if (responseLevel.size() == 0) {
                getData();
            } else {
                fillMenu();
            }
        } else {
            ((extendLayouts) getActivity()).closePB();
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return this.mainLayout;
    }

    private void getData() {

        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {

                try {
                    // In search mode the module name is sent as the search text; otherwise the
                    // text is empty.
                    String search_text = isInSearch ? biz_mod_mod_name : "";
                    responseLevel = appApi.get_levels(biz_id, modID,
                            ms_level_no, md_parent,
                            appHelpers.getSession("CAT_ID", activity),
                            appHelpers.getSession("SUB_CAT_ID", activity),
                            search_text, activity);

                    // The grid uses the list held by BizInfo.BizProperty for the same modID,
                    // ms_level_no and md_parent.
                    responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);


                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Any exception, including one from the lookups above, takes the error path
                    // with session label "menu_label_85".
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }


    private void fillInfo() {
        this.setMainLabel(biz_mod_mod_name);
        //sub menu title
        LinearLayout subMenu = (LinearLayout) mainLayout.findViewById(R.id.subMenu);
        subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));
        TextView categoriesLabel = (TextView) mainLayout.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(appHelpers.getSession("menu_label_141", activity));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        setCategoryDrawer();
    }

    private void fillMenu() {
        TextView nothing_here = (TextView) mainLayout.findViewById(R.id.nothing_here);
        GridView grid = (GridView) mainLayout.findViewById(R.id.gridview);
        nothing_here.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
        // A null or empty list leaves the grid visible but with no adapter. A first element of
        // type "error" shows the empty message and hides the grid.
        if ((responseLevel != null) && (responseLevel.size() > 0)) {
            if (responseLevel.get(0).getLd_type().equals("error")) {
                nothing_here.setText(appHelpers.getSession("menu_label_267", activity));
                nothing_here.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                nothing_here.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
            } else {

                adapter = new MobileShopMainAdapter(getActivity(), responseLevel, R.layout.layout_mobile_shop_products);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tap sets up the next level: its parent is the tapped row's id and
                        // its level number is one higher, so an item at level 2 opens level "3".
                        // The tapped level is saved as the selected product before openModule(0,
                        // "9").
                        biz_mod_mod_name = responseLevel.get(position).getLd_header();
                        md_parent = String.format("%s", responseLevel.get(position).getLd_row_id());
                        ms_level_no = String.valueOf(responseLevel.get(position).getLd_level_no() + 1);
                        view_type = responseLevel.get(position).getLd_nextViewType();
                        BizInfo.BizProperty.set_selectedProduct(responseLevel.get(position));
                        openModule(0, "9");
                    }
                });
            }
        }
        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the category drawer if it is open and dismisses the search.
        if (draweropen) {
            closeDrawer();
        }
        dismissMobileSearch();
        super.onPause();
    }


}
