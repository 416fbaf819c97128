/*
 * Shows a shop front page with two horizontal sliders, one of discounted products and one of
 * featured products. Both lists come from a single appApi.get_shop_display call. onCreate reads
 * the bundle and, when modID is "0", switches to shop module "9" and treats the screen as the main
 * menu. onCreateView sets the labels and category drawer. It then fetches on a worker thread, with
 * code 2 leading to fillViewPager and code 0 to an error, or reuses returnData when it is already
 * filled. Tapping a product copies its level data into the base-fragment fields and BizInfo, then
 * opens module "9". Without a connection, a localized notice is shown instead.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.MobileShopMainAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shop display with the discounted and featured products sliders.
 */
public class MobileShop_Fragment extends extendBaseFragment {
    /**
     * Weak-referenced handler that brings the shop response back to the main thread.
     */
    private final MobileShop_Fragment.mainHandler handler = new MobileShop_Fragment.mainHandler(this);
    TwoWayGridView dealsVP;
    TwoWayGridView featuredVP;
    ListView list;
    ArrayList<PTBizLevelData> responseFeaturedLevel = new ArrayList<PTBizLevelData>();
    ArrayList<PTBizLevelData> responseDiscountedLevel = new ArrayList<PTBizLevelData>();

    /**
     * Lives on the fragment instance rather than the view, so a recreated view with a filled map
     * skips the request.
     */
    HashMap<String, Object> returnData = new HashMap<String, Object>();
    /**
     * Title shown in the header. It is kept apart from biz_mod_mod_name, which product taps
     * overwrite.
     */
    String original_biz_mod_mod_name = "";
    /**
     * True only when the fragment was opened with modID "0". It controls the logo, the search and
     * the submenu visibility.
     */
    boolean isMainMenu = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);

        fillBundele();

        // getArguments must be non-null here, and the title is read before the main-menu override
        // replaces it.
        original_biz_mod_mod_name = getArguments().getString("biz_mod_mod_name");

        // opened as the main menu: use the shop module and the menu header
        if(modID.equals("0")){
            // For the main menu, modID "0" becomes shop module "9", and both name fields take the
            // business menu header.
            modID = "9";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            original_biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            isMainMenu = true;
        }
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // load the main layout
        mainLayout = inflater.inflate(R.layout.frame_shop_deals, container, false);

        myInflater = inflater;

        setMainLabel(original_biz_mod_mod_name);

        showNested(false);
        if(!isMainMenu){
            // Search is set up only when the shop is not acting as the main menu.
            initMobileSearch();
        }
        // This screen checks connectivity with appHelpers.isOnline rather than the checkOnline
        // result the menu fragments use.
        if(appHelpers.isOnline(activity)) {
            fillInfo();

            // An empty map means nothing has been fetched yet. A filled map from an earlier view
            // goes straight to fillViewPager without a new request.
            if(returnData.size() == 0){
                getProducts();
            }else{
                fillViewPager();
            }
        }else{
            // The offline branch shows the localized notice in theme color 2 and closes the
            // progress bar. The sliders are never filled.
            TextView noInternetText = (TextView) mainLayout.findViewById(R.id.noInternetText);
            noInternetText.setVisibility(View.VISIBLE);

            noInternetText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            noInternetText.setText(appHelpers.getSession("menu_label_366",activity));

            ((extendLayouts) getActivity()).closePB();
        }
        return mainLayout;
    }
    public void getProducts(){
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    // returnData is replaced on the worker thread and is read by fillViewPager
                    // only after code 2 reaches the main thread.
                    returnData = appApi.get_shop_display(biz_id,activity);
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85",activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    public void fillViewPager(){
        // The response must map "discounted" and "featured" to lists of PTBizLevelData. A missing
        // key gives null, so size() throws, and the handler reports the error.
        responseDiscountedLevel = (ArrayList<PTBizLevelData>) returnData.get("discounted");
        responseFeaturedLevel = (ArrayList<PTBizLevelData>) returnData.get("featured");

        LinearLayout dealsWrapper = (LinearLayout) mainLayout.findViewById(R.id.dealsWrapper);
        LinearLayout featuredWrapper = (LinearLayout) mainLayout.findViewById(R.id.featuredWrapper);
        // A wrapper is made visible only when its list has items; an empty list leaves it as the
        // layout defines it.
        if(responseDiscountedLevel.size() != 0){
            dealsWrapper.setVisibility(View.VISIBLE);
        }
        if(responseFeaturedLevel.size() != 0){
            featuredWrapper.setVisibility(View.VISIBLE);
        }
        // Deals use the horizontal cell layout and featured products the vertical one, each with
        // its own adapter over its own list.
        MobileShopMainAdapter dealsViewPagerAdapter = new MobileShopMainAdapter(getActivity(), responseDiscountedLevel,R.layout.deal_horizontal_cell) ;
        dealsVP = (TwoWayGridView) mainLayout.findViewById(R.id.dealsOfTheDaySlider);
        dealsVP.setAdapter(dealsViewPagerAdapter);
        dealsVP.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                biz_mod_mod_name = responseDiscountedLevel.get(position).getLd_header();
                // The parent is the tapped product's row id as a string, and the level is one past
                // the product's own, so level 1 becomes "2".
                md_parent = String.format("%s", responseDiscountedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseDiscountedLevel.get(position).getLd_level_no() + 1);
                view_type = responseDiscountedLevel.get(position).getLd_nextViewType();

                // set in biz data this module level data then call its method
                BizInfo.BizProperty.set_selectedProduct(responseDiscountedLevel.get(position));

                // Position 0 and module "9" are always passed, whichever deal was tapped; the
                // tapped product travels through the fields and set_selectedProduct.
                openModule(0,"9");
            }
        });

        MobileShopMainAdapter featuredViewPagerAdapter = new MobileShopMainAdapter(getActivity(), responseFeaturedLevel,R.layout.deal_vertical_cell) ;
        featuredVP = (TwoWayGridView) mainLayout.findViewById(R.id.featuredSlider);
        featuredVP.setAdapter(featuredViewPagerAdapter);
        featuredVP.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // Same steps as the deals listener, but taken from the featured list.
                biz_mod_mod_name = responseFeaturedLevel.get(position).getLd_header();
                md_parent = String.format("%s", responseFeaturedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseFeaturedLevel.get(position).getLd_level_no() + 1);
                view_type = responseFeaturedLevel.get(position).getLd_nextViewType();

                // set in biz data this module level data then call its method
                BizInfo.BizProperty.set_selectedProduct(responseFeaturedLevel.get(position));

                openModule(0, "9");
            }
        });

        // add the logo in case it was the main menu
        if(isMainMenu){
            // The logo is added only in main-menu mode, after both sliders are set.
            fillLogo();
        }

        // stop the progress
        ((extendLayouts) getActivity()).closePB();
    }
    private void fillInfo(){
        LinearLayout imageMainLogoShade = (LinearLayout) mainLayout.findViewById(R.id.imageMainLogoShade);
        LinearLayout subMenu = (LinearLayout) mainLayout.findViewById(R.id.subMenu);
        // Main-menu mode shows the logo shade and hides the submenu. The submenu is still colored
        // below either way.
        if(isMainMenu){
            imageMainLogoShade.setVisibility(View.VISIBLE);
            subMenu.setVisibility(View.GONE);
        }

        // Passes theme color 4 and the "CC" suffix to transColor to build the submenu background.
        subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(),"CC"));

        TextView textAddEvent = (TextView) mainLayout.findViewById(R.id.dealsLabel);
        // Each slider label is a localized session string with a colon appended.
        textAddEvent.setText(String.format("%s:",appHelpers.getSession("menu_label_395",activity)));
        textAddEvent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView featuredLabel = (TextView) mainLayout.findViewById(R.id.featuredLabel);
        featuredLabel.setText(String.format("%s:",appHelpers.getSession("menu_label_396",activity)));
        featuredLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView categoriesLabel = (TextView) mainLayout.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(appHelpers.getSession("menu_label_141",activity));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // show the category drawer
        setCategoryDrawer();
    }
    @Override
    public void onPause() {
        // When the fragment pauses, it closes an open drawer and dismisses the search before
        // pausing its web views and calling the superclass.
        if(draweropen)
        {
            closeDrawer();
        }
        dismissMobileSearch();

        if(webView != null){
            try {
                // Calls WebView.onPause through reflection on the video web view. Any failure is
                // logged, and the pause goes on.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch(Exception e) {
                if (e.getMessage() != null){
                    Log.e("error",e.getMessage());
                }
            }
        }
        if(webViewAudio != null){
            try {
                // The same reflective pause is applied to the audio web view.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch(Exception e) {
                if (e.getMessage() != null){
                    Log.e("error",e.getMessage());
                }
            }
        }
        super.onPause();
    }
    private static class mainHandler extends Handler {
        private final WeakReference<MobileShop_Fragment> myClassWeakReference;

        public mainHandler(MobileShop_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<MobileShop_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MobileShop_Fragment myClass = myClassWeakReference.get();

            // Unlike the menu handlers, this one checks only that the fragment still exists; code
            // 0 also requires an attached activity.
            if (myClass != null) {
                if(msg.what == 0 && myClass.getActivity() != null){
                    // On a failed request, the error toast is shown, the progress bar is closed,
                    // and the activity goes back.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if(msg.what == 2){
                    try {
                        // A failure while filling the sliders, such as a response with a missing
                        // list, is printed and shown to the user instead of thrown.
                        myClass.fillViewPager();
                    }catch(Exception e){
                        e.printStackTrace();
                        if(myClass.getActivity() != null){
                            // The fallback toast uses the same localized error label the request
                            // failure uses.
                            appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_85",myClass.activity),"error");
                            ((extendLayouts) myClass.getActivity()).closePB();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
}
