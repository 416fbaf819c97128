/*
 * Builds the main menu as a cover flow of the business's filtered modules. Unless checkOnline
 * returns 0, onCreateView calls fillInfo, which sets the header and starts a worker thread. That
 * thread either posts code 3 at once, when checkOnline returns 2, or first loads levels into
 * responseLevel and posts code 4. Both codes end in fillMenu on the main thread, and a failure
 * posts 0 with a localized error. fillMenu binds the adapter, sets an overlap from the screen
 * density, loads the images on a second thread that posts 1 to refresh, and wires the click and
 * selection listeners.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.CoverFlow;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Main menu showing the filtered modules in a cover flow.
 */
public class Menu_Fragment extends extendBaseFragment {
    /**
     * Weak-referenced handler through which both worker threads pass their results back to the
     * main thread.
     */
    private final Menu_Fragment.mainHandler handler = new Menu_Fragment.mainHandler(this);
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();
    CoverFlowAdapter coverCoverFlowAdapter;
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // load the main layout
        mainLayout = inflater.inflate(R.layout.frame_menu, container, false);

        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        // A zero result sends the host activity back, and the returned layout stays empty.
        if(checkOnline() != 0) {
            fillBundele();

            fillInfo();
        }else{
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }
    private void fillInfo(){
        // set the global menu header
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());

        // The network call runs off the main thread, and all view work waits for the handler
        // message.
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    // load the list of available levels, or build the menu directly
                    if(checkOnline() == 2){
                        // A result of 2 skips the level request and builds the menu directly from
                        // the business data already held in BizInfo.
                        handler.sendEmptyMessage(3);
                    }else {
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID",activity), appHelpers.getSession("SUB_CAT_ID",activity),activity);
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    // apiError is assigned before code 0 is posted, so the handler reads the
                    // localized text on the main thread.
                    apiError = appHelpers.getSession("menu_label_85",activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    private void fillMenu(){
        // add the logo to the menu
        fillLogo();
        // The layout must contain a CoverFlow with this id, or the cast fails.
        CoverFlow coverFlow = (CoverFlow) mainLayout.findViewById(R.id.coverflow);

        // The adapter is built from get_filtered_biz_modules, while the click listener indexes
        // get_filtered_modules_array, so both must list the modules in the same order.
        coverCoverFlowAdapter = new CoverFlowAdapter(activity, BizInfo.BizProperty.get_filtered_biz_modules());

        // item width by screen density, used to overlap the items
        int spacing = 224;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_DEFAULT:
                spacing = 280;
                // At default density, a screen at least 800 pixels wide gets the wider 420
                // spacing.
                if(metrics.widthPixels >= 800){
                    spacing = 420;
                }
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                spacing = 350;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                spacing = 420;
                break;
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
                spacing = 644;
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                spacing = 700;
                break;
        }

        coverFlow.setAdapter(coverCoverFlowAdapter);
        // Negative spacing overlaps neighbouring items. For XHIGH, 420 gives (420 - 100) / 2 =
        // 160, so setSpacing(-160). For the fallback, integer division gives (224 - 100) / 2 = 62,
        // so setSpacing(-62).
        coverFlow.setSpacing((int)(-((spacing - 100)/2)));
        coverFlow.setAnimationDuration(1000);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // setImg runs on the worker thread, and code 1 then refreshes the adapter on
                    // the main thread. On failure the error is logged, and the refresh is not
                    // sent.
                    coverCoverFlowAdapter.setImg();
                    handler.sendEmptyMessage(1);
                }catch(Exception e){
                    if (e.getMessage() != null){
                        Log.e("error",e.getMessage());
                    }
                }
            }
        }).start();

        // open the clicked module
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the filtered modules array, and that module's id is
                // passed to openModule.
                PTBizModData modData = (PTBizModData) BizInfo.BizProperty.get_filtered_modules_array().get(position);
                openModule(position, modData.getBiz_mod_id());
            }
        });

        // show the name of the selected module
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView head = (TextView) mainLayout.findViewById(R.id.textModuleName);
                    // If the theme color does not parse, the outer catch logs the error and the
                    // header text is left unchanged.
                    head.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // The modules map is keyed by the position as a decimal string, so position 2
                    // reads key "2".
                    PTBizModData oneModule = (PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(position));
                    String biz_mod_mod_name = "";
                    try {
                        // Trims the name and turns backslash-escaped quotes back into plain ones,
                        // so Joe\'s becomes Joe's. A missing module or name throws here, and the
                        // header is then set to the empty string.
                        biz_mod_mod_name = oneModule.getBiz_mod_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    }catch(Exception e){
                        if (e.getMessage() != null){
                            Log.e("error",e.getMessage());
                        }
                    }
                    head.setText(biz_mod_mod_name);
                }catch(Exception e){
                    if (e.getMessage() != null){
                        Log.e("error",e.getMessage());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // close the progress bar
        try{
            ((extendLayouts) getActivity()).closePB();
        }catch(Exception e){
            // Closing the progress bar is guarded, so a detached or unexpected host activity only
            // prints the exception and the menu stays built.
            e.printStackTrace();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // showNested(false) runs on every resume, not only when the view is first created.
        showNested(false);
    }
    private static class mainHandler extends Handler {
        private final WeakReference<Menu_Fragment> myClassWeakReference;

        public mainHandler(Menu_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Menu_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Menu_Fragment myClass = myClassWeakReference.get();

            // Every message is ignored once the fragment is collected or no longer attached to an
            // activity.
            if (myClass != null && myClass.getActivity() != null) {
                if(msg.what == 0){
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if(msg.what == 1){
                    // Code 1 is sent only by the image thread, which starts after
                    // coverCoverFlowAdapter has been assigned.
                    myClass.coverCoverFlowAdapter.notifyDataSetChanged();
                }
                if(msg.what == 2){
                    myClass.afterCode();
                }
                if(msg.what == 3){
                    myClass.fillMenu();
                }
                // Code 4 follows a successful level request; unlike code 3, any exception from
                // fillMenu is printed instead of thrown.
                if(msg.what == 4){
                    try {
                        myClass.fillMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
}
