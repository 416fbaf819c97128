/*
 * Gives the app's screens a shared base for driving the host activity's common chrome: the header,
 * the collapsing app bar, the bottom bar, a search bar and a right-hand category drawer. It also
 * builds navigation bundles that it hands to the host's changeFragment, saves an admin code, and
 * writes meeting events to the device calendar. Every host call casts getActivity() to
 * extendLayouts, so these fragments must run inside that activity. The fields activity, mainLayout
 * and myInflater are never assigned here, so a subclass must set them before calling the helpers
 * that read them. Network calls run on plain threads and report back through two Handlers that
 * hold the fragment weakly and call afterCode or fillCategory on the main thread.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.ValueObject;
import com.global.Utils;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

public abstract class extendBaseFragment extends Fragment {
    /**
     * Navigation state copied from the argument bundle by fillBundele. openModule and openProduct
     * reuse it when they build the next screen's bundle. Values are strings such as "0" or "1" and
     * are compared with equals.
     */
    public String biz_id, biz_num_mod, view_type, modID, biz_mod_mod_name, ms_level_no, md_parent, wbURL, address;
    public String fromMenu,fromPush;
    public String cust_id;
    public WebView webView, webViewAudio;
    public boolean isInSearch;
    public dbUtils db;
    public BizInfo bi;
    /**
     * Request code passed to startActivityForResult when the calendar event is handed to the
     * system editor on devices below API 14.
     */
    public final static int RETURN_FROM_CALENDAR = 8;
    public String mapAddress;
    /**
     * The last admin code known for this business. A non-empty value means a tbl_Biz_Admin row
     * exists, so afterCode updates that row instead of inserting one.
     */
    public String adminCode ="";
    /**
     * addToLocalCalendarDo reads this view's tag as "start,end" in epoch seconds.
     */
    public View lastClickedView;
    /**
     * Receives what 1 after the admin-code request and what 0 for an API error. It holds the
     * fragment through a WeakReference, so a queued message does not keep a discarded fragment
     * reachable.
     */
    private final extendedHandler localHandler = new extendedHandler(this);
    /**
     * Receives the result of the background category load started by setCategoryDrawer.
     */
    private final fragmentHandler fHandler = new fragmentHandler(this);
    public LayoutInflater myInflater;
    public ViewGroup myContainer;
    RelativeLayout container_main;
    private RelativeLayout lastEventItem;
    public OrderObject ordObject;
    public View mainLayout;
    public myImageLoader imageLoader;
    public int workingOnLocal;
    public Activity activity;
    /**
     * The admin-code dialog. adminCode creates it, and afterCode dismisses it only after the
     * server accepts the code.
     */
    AlertDialog d;
    String customerID,custName = "";
    /**
     * Code typed into the admin dialog, which afterCode reads when it writes the local row.
     */
    public String valCode;
    /**
     * Server reply to set_admin_code. afterCode treats "1" as accepted and any other value,
     * including the "" set when the call throws, as rejected.
     */
    public String responseUserCode;
    View credentials;
    /**
     * Request codes matched by onRequestPermissionsResult to resume a map or calendar action after
     * the user answers.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1, MY_PERMISSIONS_CALENDAR =2;
    LinearLayout categoryListMain, rightDrawerContent, categoryContainer, imageLayout;
    LinearLayout rightDrawer;
    /**
     * Categories for the drawer, loaded at most once by setCategoryDrawer. When the list is
     * non-empty, the cached list is shown and nothing is fetched. Index 0 is a synthetic entry
     * with row id -1.
     */
    ArrayList<PTBizLevelData> responseCategoryLevel = new ArrayList<PTBizLevelData>();
    /**
     * Set true only when the open animation ends, and false as soon as closeDrawer starts.
     */
    boolean draweropen = false;
    /**
     * When true, finishing a calendar write does not call globalGoBack.
     */
    boolean isMainMenu = false;
    public String apiError;
    /**
     * The level item whose location showMap opens. When it is null, a granted location permission
     * runs Utils.mapme instead.
     */
    PTBizLevelData workingElement;
    int credentialsStep = 1;
    String phone = "";
    String responseValidation = "";
    /**
     * App bar height saved by hideAppBar and restored by showAppBar. It stays 0 if showAppBar runs
     * before any hideAppBar.
     */
    private int headerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // headerWrapper holds a second child only when an earlier screen called setMainHeader.
        // This block undoes that: it shows the default inner header again, removes the child at
        // index 1, hides the settings button and restores the host's default overlay.
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        int elements = headerWrapper.getChildCount();
        if (elements > 1) {
            getActivity().findViewById(R.id.headerInnerWrapper).setVisibility(View.VISIBLE);
            headerWrapper.removeViewAt(1);
            getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
            if(params!=null) {
                AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
                // Only params is null-checked, so mainLayout's behavior must be an
                // AppBarLayout.ScrollingViewBehavior or the cast fails.
                behavior.setOverlayTop(((extendLayouts)getActivity()).defaultHeaderOverlay);
            }
        }
        // The base Fragment implementation returns null. A subclass that needs a view must inflate
        // its own after calling this for the header reset.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    public void afterCode() {
        // Called on the main thread by localHandler once the admin-code request finishes. For an
        // accepted code, an empty entry deletes the local admin row and clears the admin flag. A
        // non-empty entry updates the row when adminCode is known, or inserts one when it is not.
        if (responseUserCode.equals("1")) {
            db= new dbUtils(activity);
            String SQL;
            if (valCode.equals("")) {
                // The business id is formatted without quotes, so it is matched as a number.
                SQL = String.format("delete from tbl_Biz_Admin where ba_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData
                        .getBiz_id());
                BizInfo.BizProperty.set_is_admin(false);
            } else {
                // the code is typed by the user, so it is quoted and escaped as a literal
                String safeCode = valCode.replace("'", "''");
                // A known adminCode means a row already exists. For example, the first save
                // inserts a row and records the code, and the next save of a different code takes
                // this update branch.
                if (!adminCode.equals("")) {
                    SQL = String.format("update tbl_Biz_Admin set ba_code='%s' where ba_biz_id=%s",
                            safeCode, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    BizInfo.BizProperty.set_is_admin(true);
                } else {
                    SQL = String.format("insert into tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'%s')",
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), safeCode);
                    BizInfo.BizProperty.set_is_admin(true);
                }
            }
            // The statement runs on the main thread before the refresh thread starts, so that
            // thread reads the new admin state.
            db.dbExecuteSQL(SQL);
            // the refresh reads the admin row, so it starts once the row is written
            if (!valCode.equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rebuilds the business info and customer list on the worker thread.
                            // Any failure is only printed, and the local row and admin flag stay
                            // as written.
                            bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                            ArrayList<HashMap<String, Object>> responseLevel = appApi.get_customers(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),activity);
                            bi.fillDataCustomers(responseLevel, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // Keeps adminCode in step with the stored row. After a delete it becomes empty, so the
            // next save inserts again.
            adminCode = valCode;
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_99", activity), "ok");
            // An exception here, for example when d was never created, is printed and does not
            // stop the success toast.
            try {
                d.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_98", activity), "error");
    }
    /**
     * An empty label falls back to the name of the first module, or to the menu header when the
     * first screen is the main menu (first id "0", no module). theText must not be null.
     */
    public void setMainLabel(String theText){
        if (theText.equals("")) {
            String firstModId = BizInfo.BizProperty.get_biz_first_id();
            PTBizModData modData = BizInfo.BizProperty.get_biz_module_with_id(firstModId);
            theText = modData == null ? BizInfo.BizProperty.get_biz_menu_header() : modData.getBiz_mod_name().trim();
        }
        // The label lives in the activity. displayBottomSpace then needs mainLayout to be set.
        TextView langLabel = (TextView) activity.findViewById(R.id.textAboutUsHeader);
        langLabel.setText(theText);
        displayBottomSpace();
    }
    /**
     * Switches the chrome to a detail screen: the list button is hidden, the back button is shown,
     * and the right buttons and bottom bar are hidden. Each view is null-checked, so a layout
     * without one of them is skipped.
     */
    public void hideTopMenuButtons(){
        ImageView imgButtonList = (ImageView) activity.findViewById(R.id.imgButtonList);
        if (imgButtonList != null)
            imgButtonList.setVisibility(View.GONE);
        ImageView imgButtonBack = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if (imgButtonBack != null)
            imgButtonBack.setVisibility(View.VISIBLE);
        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null)
            rightButtons.setVisibility(View.GONE);
        hideBottomBar();
    }
    /**
     * Reverses hideTopMenuButtons for a top-level screen.
     */
    public void showTopMenuButtons(){
        ImageView imgButtonList = (ImageView) activity.findViewById(R.id.imgButtonList);
        if (imgButtonList != null)
            imgButtonList.setVisibility(View.VISIBLE);
        ImageView imgButtonBack = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if (imgButtonBack != null)
            imgButtonBack.setVisibility(View.GONE);
        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null)
            rightButtons.setVisibility(View.VISIBLE);
        showBottomBar();
    }
    public void hideBottomBar(){
        // Both the bar and its shade are hidden so that no strip is left where the bar was.
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuLayoutShade != null)
            menuLayoutShade.setVisibility(View.GONE);
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null)
            menuLayout.setVisibility(View.GONE);
    }
    public void showBottomBar(){
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null)
            menuLayout.setVisibility(View.VISIBLE);
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuLayoutShade != null)
            menuLayoutShade.setVisibility(View.VISIBLE);
    }
    /**
     * Flat look: the main container's background becomes 0, which is fully transparent, the
     * gradient wrapper and backdrop image are hidden, and the full background image is shown.
     * showNested reverses each of these steps.
     */
    public void hideNested(){
        RelativeLayout themeBackground = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        if (themeBackground != null)
            themeBackground.setBackgroundColor(0);
        RelativeLayout gradiantWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradiantWrapper != null)
            gradiantWrapper.setVisibility(View.INVISIBLE);
        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        if (backdrop != null)
            backdrop.setVisibility(View.INVISIBLE);
        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        if (fullBackground != null)
            fullBackground.setVisibility(View.VISIBLE);
    }
    /**
     * darker picks theme color4 over color1 for both the container background and the gradient.
     * The container is recolored only when the theme has a background type.
     */
    public void showNested(boolean darker){
        AppBarLayout appbar = (AppBarLayout)  getActivity().findViewById(R.id.appbar);
        if (appbar != null)
            appbar.setExpanded(true);


        RelativeLayout themeBackground = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        // Color.parseColor throws IllegalArgumentException when a theme color is not a valid
        // #RRGGBB or #AARRGGBB string.
        if ((BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type()!=null)&&(themeBackground != null)) {
            if (darker)
                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            else
                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }
        RelativeLayout gradiantWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradiantWrapper != null)
            gradiantWrapper.setVisibility(View.VISIBLE);
        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        if (backdrop != null)
            backdrop.setVisibility(View.VISIBLE);
        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        if (fullBackground != null)
            fullBackground.setVisibility(View.INVISIBLE);

        View gradientView = getActivity().findViewById(R.id.gradientView);
        GradientDrawable gd;
        if (gradientView != null) {
            // The gradient runs from transparent (0) at the top to the theme color at the bottom,
            // so the backdrop fades into the container color.
            if (darker)
                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4())});
            else
                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }



    }
    /**
     * Collapses the app bar and clears the toolbar's scroll flags so it no longer scrolls, hides
     * the collapsing toolbar, saves the current height and sets the bar to 84dp. A second call
     * before showAppBar saves the already reduced height, and showAppBar then restores that
     * height.
     */
    public void hideAppBar(){
        AppBarLayout appbar = (AppBarLayout)  getActivity().findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setExpanded(false);
            CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsing_toolbar.getLayoutParams();
            RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.img_logo);


            p.setScrollFlags(0);
            collapsing_toolbar.setLayoutParams(p);
            collapsing_toolbar.setVisibility(View.GONE);
            // The height is changed in place on the existing layout params object.
            headerHeight = ((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height;
            ((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height = appHelpers.convertDpToPx(84,getContext());
        }
    }
    /**
     * Undoes hideAppBar. SCROLL_FLAG_SCROLL together with SCROLL_FLAG_EXIT_UNTIL_COLLAPSED lets
     * the toolbar scroll away until it reaches its minimum height. The saved headerHeight is put
     * back.
     */
    public void showAppBar(){
        AppBarLayout appbar = (AppBarLayout)  getActivity().findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setExpanded(true);
            CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsing_toolbar.getLayoutParams();

            p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsing_toolbar.setLayoutParams(p);
            collapsing_toolbar.setVisibility(View.VISIBLE);
            ((CoordinatorLayout.LayoutParams)appbar.getLayoutParams()).height = headerHeight;
        }
    }
    /**
     * Replaces the default header with hView. The inner wrapper is hidden rather than removed, so
     * hView becomes the second child, and the next screen's onCreateView removes it. hView must
     * not already have a parent, or addView throws IllegalStateException.
     */
    public void setMainHeader(View hView, int overlayTop){
        ((RelativeLayout) getActivity().findViewById(R.id.headerInnerWrapper)).setVisibility(View.INVISIBLE);
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        headerWrapper.addView(hView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
        AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
        // overlayTop sets how far the scrolling content overlaps the app bar, and fillCustData
        // passes 0.
        behavior.setOverlayTop(overlayTop);
    }
    /**
     * Requires non-null arguments. Bundle.getString returns null for a missing key and getBoolean
     * returns false. It also refreshes the cart icon and, for layout "1", the tab bar, which needs
     * activity to be set.
     */
    public void fillBundele(){
        Bundle bundle = this.getArguments();
        biz_id = bundle.getString("biz_id");
        view_type = bundle.getString("ms_view_type");
        biz_num_mod = bundle.getString("biz_num_mod");
        modID = bundle.getString("modID");
        biz_mod_mod_name = bundle.getString("biz_mod_mod_name");
        ms_level_no = bundle.getString("ms_level_no");
        md_parent = bundle.getString("md_parent");
        fromMenu = bundle.getString("fromMenu");
        fromPush=bundle.getString("frompush");
        cust_id = bundle.getString("cust_id");
        isInSearch = bundle.getBoolean("isInSearch");
        wbURL = bundle.getString("url");
        address = bundle.getString("address");
        updateCartIcon();
        if (BizInfo.BizProperty.get_biz_layout().equals("1")) {
            updateTabBarVisibility();
        }
    }
    /**
     * The bottom tab bar is hidden only for the "Chat" view type and shown for every other type.
     */
    public void updateTabBarVisibility() {
        FrameLayout tabbarView = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if ((view_type.equals("Chat")))
            tabbarView.setVisibility(View.GONE);
        else
            tabbarView.setVisibility(View.VISIBLE);
    }
    /**
     * Returns 2 when the business is in favorites, without checking connectivity. Otherwise it
     * returns 1 when online, and 0 after an offline toast.
     */
    public int checkOnline(){
        int i=0;
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            i = 2;
        } else {
            if (!appHelpers.isOnline(activity)) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", activity), "error");
            }
            else i=1;
        }
        return i;
    }
    /**
     * Shows the admin-code dialog. The device's ANDROID_ID is sent as the user, and when the
     * business is already in admin mode the field is prefilled from the stored code, which needs
     * db to be set.
     */
    public void adminCode() {
        final String user = android.provider.Settings.Secure.getString((activity).getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        View formView = activity.getLayoutInflater().inflate(R.layout.usercode, null);
        TextView tvText = (TextView) formView.findViewById(R.id.dialog_fill_uer_code_text);
        tvText.setText(appHelpers.getSession("menu_label_96", activity));
        final EditText tbCode = (EditText) formView.findViewById(R.id.user_code);
        if (BizInfo.BizProperty.get_is_admin()) {
            Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
            adminCode = dt.getString(dt.getColumnIndex("ba_code"));
            dt.close();
            tbCode.setText(adminCode);
        }
        // Both buttons are created with null listeners. The positive one is replaced after show(),
        // because getButton returns null before then. Its own listener never dismisses, so the
        // dialog stays open until afterCode closes it.
        d = new AlertDialog.Builder(activity).setPositiveButton(appHelpers.getSession("menu_label_8", activity), null).setNegativeButton(appHelpers.getSession("menu_label_9", activity), null).create();
        d.setView(formView, 0, 0, 0, 0);
        // With ADJUST_RESIZE the dialog shrinks above the keyboard instead of being covered by it.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                valCode = tbCode.getText().toString();
                if (!appHelpers.isOnline(activity)) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", activity), "error");
                } else {
                    // The keyboard is closed before the request starts, so the result toast is not
                    // hidden behind it.
                    appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                    // The network call runs off the main thread, and its result is handed back
                    // through localHandler. If it throws, an empty response is handed back, so
                    // afterCode shows the error toast and the dialog stays open.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseUserCode = appApi.set_admin_code(biz_id, user, valCode, activity);
                                localHandler.sendEmptyMessage(1);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                responseUserCode = "";
                                localHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Runs on the thread whose Looper it was built on, which is the main thread because the field
     * is initialized when the fragment is constructed. what 0 shows apiError and goes back only
     * while the fragment is attached. what 1 runs afterCode. Messages that arrive after the
     * fragment is collected are dropped.
     */
    private static class extendedHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public extendedHandler(final extendBaseFragment myClassInstance) {
            myClassWeakReference = new WeakReference<extendBaseFragment>(myClassInstance);
        }

        @Override
        public void handleMessage(final Message msg) {
            final extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 0 && myClass.getActivity() != null) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    myClass.afterCode();
                }
                super.handleMessage(msg);
            }
        }
    }
    /**
     * Looks up the module's position and forwards it. A null module for an unknown id is caught in
     * the three-argument form.
     */
    public void openModule(String modid){
        final int position = BizInfo.BizProperty.get_biz_modules_position(modid);
        openModule(position,modid);
    }
    public void openModule(final int position, final String modid){
        openModule(position,modid,null);
    }
    /**
     * Builds the bundle for the target module and hands it to the host's changeFragment. Module
     * ids 3, 4, 7, 9, 19 and 24 need a connection, and offline they only show menu_label_230. Any
     * exception, such as a failed module lookup, is logged and nothing opens.
     */
    public void openModule(final int position, final String modid, PTBizModData singleMod){

        if ((!appHelpers.isOnline(activity))&&((modid.equals("3"))|| (modid.equals("4"))|| (modid.equals("7"))|| (modid.equals("24"))||(modid.equals("19"))||(modid.equals("9")))) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_230", activity), "error");
        } else {
            try {
                Bundle bundle = new Bundle();
                // Module "29" opens the "Push" view at level 1 under the root, with a fixed
                // session label instead of a module name.
                if (modid.equals ("29")){
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_302", activity));
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Push");
                    bundle.putString("fromMenu", "1");
                } else {
                    // For module 9 below the root, the current level is reopened with this
                    // fragment's own fields. md_parent must be set, and a null value throws into
                    // the catch below.
                    if (modid.equals("9") && !md_parent.equals("0")) {
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("modID", modid);
                        bundle.putString("biz_mod_mod_name", biz_mod_mod_name);
                        bundle.putString("ms_level_no", ms_level_no);
                        bundle.putString("md_parent", md_parent);
                        bundle.putString("ms_view_type", view_type);
                        bundle.putString("fromMenu", "1");
                    } else {
                        BizModStructData modStruct;
                        // A passed singleMod supplies the struct lookup. Otherwise both the module
                        // and its struct are looked up by modid.
                        if (singleMod != null) {
                            modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(singleMod.getBiz_mod_id());
                        } else {
                            if (modid.equals("31")) {
                                singleMod = BizInfo.BizProperty.get_biz_module_with_id("31");
                                modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid("31");
                            } else {
                                singleMod = BizInfo.BizProperty.get_biz_module_with_id(modid);
                                modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(modid);
                            }
                        }

                        // An admin opening a Chat module is sent to module "7" with the
                        // "Customers" view at the root, keeping the chat module's name as the
                        // title.
                        if ((modStruct.getMs_view_type().trim().equals("Chat")) && (BizInfo.BizProperty.get_is_admin())) {
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                            bundle.putString("modID", "7");
                            bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                            bundle.putString("ms_level_no", "1");
                            bundle.putString("md_parent", "0");
                            bundle.putString("ms_view_type", "Customers");
                            bundle.putString("fromMenu", "1");
                        } else {
                            // Other modules keep this fragment's business ids and parent and take
                            // their level and view type from the module struct.
                            bundle.putString("biz_id", biz_id);
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("modID", modid);
                            bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                            bundle.putString("ms_level_no", modStruct.getMs_level_no().trim());
                            bundle.putString("md_parent", md_parent);
                            bundle.putString("ms_view_type", modStruct.getMs_view_type().trim());
                            bundle.putString("fromMenu", "1");
                        }
                    }
                }
                ((extendLayouts) getActivity()).changeFragment(bundle);
            } catch (Exception newex) {
                // Only non-null messages are logged, because Log.e does not accept a null message.
                if (newex.getMessage() != null)
                    Log.e("error", newex.getMessage());
            }
        }
    }
    /**
     * Only ever shows the spacer and never hides it. The host's layoutID must be "1", and
     * mainLayout must be set.
     */
    public void displayBottomSpace(){
        LinearLayout space = (LinearLayout) mainLayout.findViewById(R.id.space);
        if ((space!=null)&&(((extendLayouts)getActivity()).layoutID.equals("1")))
            space.setVisibility(View.VISIBLE);
    }
    /**
     * Opens a Products list at level 2. A category passes its row id as parent and its header as
     * the title. A search passes "-1" and the typed text.
     */
    public void openProduct(EditText searchString, String parent, String qr){
        // Nothing happens only when parent is "-1" and qr is blank, which makes an empty search a
        // no-op. The synthetic first category has row id -1 but a non-blank header, so it still
        // opens.
        if ((!parent.equals("-1"))||(!qr.trim().equals(""))) {
            final Bundle bundle = new Bundle();
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("modID", modID);
            bundle.putString("biz_mod_mod_name", qr);
            bundle.putString("ms_level_no", "2");
            bundle.putString("md_parent", parent);
            bundle.putString("ms_view_type", "Products");
            bundle.putString("fromMenu", "0");
            // isInSearch is set only for non-empty text. The field is then cleared and the
            // keyboard hidden so they do not carry into the next screen.
            if (searchString != null) {
                if (!searchString.getText().toString().isEmpty())
                    bundle.putBoolean("isInSearch", true);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
                searchString.setText("");
            }
            ((extendLayouts) rightDrawerContent.getContext()).changeFragment(bundle, true, true);

        }
    }
    /**
     * Resets every child swatch to the unselected look: the underline is removed and the stroke
     * set to 2px in the translucent theme color2. Each child must be a LinearLayout holding
     * colorLayout, with a GradientDrawable background, and txtColor.
     */
    public void fillEmptyColor(LinearLayout v, ArrayList<ValueObject> attribute){
        final int childs=v.getChildCount();

        for (int i=0; i<childs; i++) {
            LinearLayout mainLayout = (LinearLayout) v.getChildAt(i);
            LinearLayout colorLayout = (LinearLayout) mainLayout.findViewById(R.id.colorLayout);
            TextView txtColor = (TextView) mainLayout.findViewById(R.id.txtColor);

            txtColor.setPaintFlags(txtColor.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            GradientDrawable gradientDrawable = (GradientDrawable) colorLayout.getBackground();
            gradientDrawable.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

    }

    /**
     * Walks the tree recursively. Every TextView, including Button subclasses, is reset to normal
     * weight, color2 text, a translucent stroke and a transparent fill. Every other view is passed
     * back into this method, which acts only on LinearLayouts.
     */
    public void fillEmptyType(Object v){
        if (v instanceof LinearLayout) {
            int childs = ((LinearLayout) v).getChildCount();

            for (int i = 0; i < childs; i++) {
                View theView = ((LinearLayout) v).getChildAt(i);
                if (theView instanceof TextView) {
                    TextView myButton = (TextView) theView;
                    myButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    myButton.setTypeface(null, Typeface.NORMAL);
                    GradientDrawable gradientDrawable = (GradientDrawable) myButton.getBackground();
                    gradientDrawable.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    gradientDrawable.setColor(Color.TRANSPARENT);


                } else
                    fillEmptyType(theView);
            }
        }
    }
    public void updateCartIcon(){

            ((extendLayouts)getActivity()).updateCartIcon();

    }
    public void animateCartIcon(View v){
        ((extendLayouts)getActivity()).animateCartIcon(v);
    }
    /**
     * Scales red, green and blue by factor and keeps alpha. For example, 0xFF804020 with 0.5 gives
     * r 0x40, g 0x20 and b 0x10. The casts truncate toward zero.
     */
    public static int darker (int color, float factor) {
        final int a = Color.alpha( color );
        final int r = Color.red( color );
        final int g = Color.green( color );
        final int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }
    /**
     * workingElement must be non-null. Its module id and description become the screen's module
     * and title, and mapAddress is passed as the address.
     */
    public void showMap(){
        final Bundle bundle = new Bundle();
        bundle.putString("biz_id", biz_id);
        bundle.putString("biz_num_mod", biz_num_mod);
        bundle.putString("ms_view_type", "Map");
        bundle.putString("fromMenu", "0");
        bundle.putString("address", mapAddress);
        bundle.putString("modID", String.valueOf(workingElement.getLd_mod_id()));
        // The Java strings are the regexes \\' and \\", which turn a backslash-quote pair back
        // into a bare quote. For example, Joe\'s becomes Joe's.
        bundle.putString("biz_mod_mod_name", workingElement.getLd_desc().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
        ((extendLayouts)getActivity()).changeFragment(bundle);
    }
    /**
     * Paints a 600x600 round button from theme color3. The radial fill is flat out to 85% of the
     * radius, then darkens to 0.85 and 0.60 of the color at the rim. A light oval highlight covers
     * the upper part, and a translucent color5 glow is centered at (280,370).
     */
    public Drawable createButton(){
        int[] Colors = new int[]{Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.85f), appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.60f)};
        // The stops are 0 at the center, then 0.85, 0.90 and 1 at the edge, matching the four
        // colors above one to one.
        float[] ColorPosition = new float[]{0f, .85f, .90f, 1f};
        Bitmap newBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        RadialGradient gradient = new RadialGradient(300, 300, 300, Colors, ColorPosition, Shader.TileMode.CLAMP);
        Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setShader(gradient);
        Canvas buttonCanvas = new Canvas(newBitmap);
        buttonCanvas.drawCircle(300.0f,300.0f,300.0f,gradientPaint);
        RectF rect = new RectF(80.0f, 15.0f, 520.0f, 315.0f);
        int[] ColorsOval = {Color.parseColor("#CCFFFFFF"),Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())};
        // The gradient ends at y=220 and clamps, so the lower part of the oval, which reaches
        // y=315, is solid color3.
        LinearGradient ovalGradient = new LinearGradient(0, 0, 0, 220, ColorsOval, null, Shader.TileMode.CLAMP);
        Paint gradientPaint1 = new Paint();
        gradientPaint1.setAntiAlias(true);
        gradientPaint1.setShader(ovalGradient);
        buttonCanvas.drawOval(rect,gradientPaint1);
        // Putting "00" or "99" after the # adds an alpha byte: 0x00 is transparent and 0x99 is 153
        // of 255. This holds only for a #RRGGBB color. A #AARRGGBB value would give ten digits,
        // and parseColor would throw.
        final String transColor= BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#", "#00");
        int[] ColorsSplash = {Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#", "#99")),Color.parseColor(transColor)};
        RadialGradient gradient1 = new RadialGradient(280, 370, 220, ColorsSplash, null, Shader.TileMode.CLAMP);
        Paint gradientPaint2 = new Paint();
        gradientPaint2.setAntiAlias(true);
        gradientPaint2.setShader(gradient1);
        buttonCanvas.drawCircle(280.0f,370.0f,220.0f,gradientPaint2);

        return new BitmapDrawable(getResources(), newBitmap);
    }
    /**
     * Writes the selected meeting slot to the device calendar. On API 14 and above it inserts an
     * event with an alarm directly, then marks globalResult and goes back. Below API 14 it opens
     * the system event editor instead.
     */
    public void addToLocalCalendarDo() {
        TextView textDetailsMeeting = (TextView) mainLayout.findViewById(R.id.textDetailsMeeting);
        TextView textDetailsWith = (TextView) mainLayout.findViewById(R.id.textDetailsWith);
        EditText edittextRequest = (EditText) mainLayout.findViewById(R.id.edittextRequest);

        // The tag must hold two comma-separated epoch-second values. For example, "100,3700"
        // becomes 100000 and 3700000 ms, which is a one-hour event before the time conversion.
        String times = lastClickedView.getTag().toString();
        String[] dateParts = times.split(",");
        Long startTime = appHelpers.converLocalTimeToUtcTime(Long.parseLong(dateParts[0])*1000);
        Long endTime = appHelpers.converLocalTimeToUtcTime(Long.parseLong(dateParts[1])*1000);

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            String[] projection = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT,
                    CalendarContract.Calendars.ACCOUNT_NAME
            };
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");
            // The query passes a null projection, so all columns are returned. The projection
            // array is used only for column-name lookups.
            Cursor managedCursor = getActivity().getContentResolver().query(calendars, null, null, null, null);
            int defaultID = 0;
            if (managedCursor != null && managedCursor.getCount() > 0) {
                if (managedCursor.moveToFirst()) {
                    int idCol = managedCursor.getColumnIndex(projection[0]);
                    int ownerAccountCol = managedCursor.getColumnIndex(projection[2]);
                    int account_nameCol = managedCursor.getColumnIndex(projection[3]);

                    // the first calendar owned by its own account is taken as the default one
                    do {
                        String calID = managedCursor.getString(idCol);
                        String ownerAccount = managedCursor.getString(ownerAccountCol);
                        String account_name = managedCursor.getString(account_nameCol);
                        // Only the first calendar that matches is kept, because defaultID stops
                        // changing once it is non-zero.
                        if (defaultID == 0)
                            if (ownerAccount != null && account_name != null)
                                if (ownerAccount.equals(account_name))
                                    defaultID = Integer.parseInt(calID);

                    } while (managedCursor.moveToNext());

                    // In this branch the cursor is closed only when moveToFirst succeeded.
                    managedCursor.close();
                }
                Calendar cal = Calendar.getInstance();
                // With no calendar owned by its own account, the event goes to calendar id 1.
                if (defaultID==0) defaultID=1;
                ContentResolver cr = getActivity().getContentResolver();
                ContentValues values = new ContentValues();

                // DTSTART and DTEND are milliseconds. EVENT_TIMEZONE is required for a non-all-day
                // insert, and the device's current zone is used.
                values.put(CalendarContract.Events.DTSTART, startTime);
                values.put(CalendarContract.Events.DTEND, endTime);
                values.put(CalendarContract.Events.TITLE, textDetailsMeeting.getText().toString());
                values.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s", textDetailsWith.getText(), edittextRequest.getText()));
                values.put(CalendarContract.Events.CALENDAR_ID, defaultID);
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());
                // Without WRITE_CALENDAR this returns before the insert and before the navigation
                // below. onRequestPermissionsResult calls this method again after a grant.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) return;
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri!=null) {
                    // The last path segment of the returned event URI is the new event id, and a
                    // 15-minute reminder is attached to it.
                    Long eventID = Long.parseLong(uri.getLastPathSegment());
                    appHelpers.setReminder(cr, eventID, 15);
                }
            } else if (managedCursor != null) {
                managedCursor.close();
            }
            ((extendLayouts) getActivity()).globalResult = 1;
            // The host reads globalResult as the outcome, and the screen is left unless it is the
            // main menu.
            if (!isMainMenu)
                ((extendLayouts) getActivity()).globalGoBack(true);
        } else {

            // This path passes the times as intent extras and leaves saving to the editor, which
            // returns with RETURN_FROM_CALENDAR.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", startTime);
            intent.putExtra("hasAlarm", 1);
            intent.putExtra("endTime", endTime);
            intent.putExtra("title", textDetailsMeeting.getText().toString());
            intent.putExtra("description", String.format("%s\n%s", textDetailsWith.getText().toString(), edittextRequest.getText().toString()));
            startActivityForResult(intent, RETURN_FROM_CALENDAR);
        }
    }
    /**
     * Installs the user header through setMainHeader with overlay 0 and fills its greeting,
     * menu_label_232 followed by a name. A guest gets menu_label_233. Otherwise the customer row
     * is matched on this device's id. An admin always gets the business short name, and the avatar
     * is hidden.
     */
    public void fillCustData(boolean guest) {
        View hView =  myInflater.inflate(R.layout.header_user, null, false);
        setMainHeader(hView,0);

        TextView textLabel = (TextView) hView.findViewById(R.id.textLabel);
        textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        final ImageView imgCustBox = (ImageView) hView.findViewById(R.id.imgCustBox);

        // Admin mode hides the avatar before any image load, so a loaded picture is not visible to
        // an admin.
        if (BizInfo.BizProperty.get_is_admin())
            imgCustBox.setVisibility(View.GONE);
        if (guest)
            custName = appHelpers.getSession("menu_label_233", activity);
        else {
            // With no matching row, custName keeps its previous value. On first use that value is
            // empty.
            Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID));
            if (customerRow.getCount() > 0) {
                custName = customerRow.getString(customerRow.getColumnIndex("cust_first_name"));
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_pic")))) {
                    try {
                        imageLoader = new myImageLoader(activity);
                        // The avatar path is themeUrl, then the business id, then the picture name
                        // with the thumbs segment dropped. It is loaded at 200x200, with
                        // R.drawable.avatar as the placeholder.
                        imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerRow.getString(customerRow.getColumnIndex("cust_pic")).replace("talnonor-thumbs", "talnonor")), customerRow.getString(customerRow.getColumnIndex("cust_pic")).replace("talnonor-thumbs", "talnonor")), activity, imgCustBox, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 200, 200, R.drawable.avatar);
                    } catch (Exception newex) {
                        if (newex.getMessage() != null)
                            Log.e("error", newex.getMessage());
                    }
                }
            }
            customerRow.close();
        }
        // Checked after the lookup, so an admin's greeting uses the business name even when a
        // customer row was found.
        if (BizInfo.BizProperty.get_is_admin())
            custName=BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name();
        String helloText = String.format("%s %s", appHelpers.getSession("menu_label_232", activity), custName);
        textLabel.setText(helloText);
        hView.findViewById(R.id.container_header_user).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
    }
    /**
     * Sets up the category drawer. It needs mainLayout, myInflater and imageLoader to be set. The
     * category layout is inflated into the drawer only when the activity does not have one yet,
     * and categories are fetched only when none are cached.
     */
    public void setCategoryDrawer() {
        rightDrawerContent = (LinearLayout) getActivity().findViewById(R.id.rightDrawerContent);
        rightDrawerContent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        rightDrawer = (LinearLayout) getActivity().findViewById(R.id.rightDrawer);
        ImageView categoriesIcon = (ImageView) mainLayout.findViewById(R.id.categoriesIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/filter.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "filter.svg", categoriesIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);

        categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
        // Guarding on the activity's view makes repeat calls reuse the inflated drawer. In that
        // case the list is neither refetched nor refilled.
        if (categoryListMain == null) {
            myInflater.inflate(R.layout.category_layout, rightDrawerContent, true);
            categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
            // The first load runs on a worker thread and reaches fillCategory through fHandler on
            // the main thread. A later inflation with cached data fills the list directly.
            if (responseCategoryLevel.size() == 0) {
                new Thread(new Runnable() {
                    @Override
                    @SuppressLint("FloatMath")
                    public void run() {
                        try {
                            responseCategoryLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, true, activity);
                            // Adds the synthetic first entry, with row id -1 and header
                            // menu_label_329, at index 0 ahead of the fetched levels.
                            PTBizLevelData levelData = new PTBizLevelData();
                            levelData.setLd_row_id(-1);
                            levelData.setLd_header(appHelpers.getSession("menu_label_329",activity));
                            responseCategoryLevel.add(0, levelData);
                            fHandler.sendEmptyMessage(1);
                        } catch (Exception newex) {
                            // apiError is set before the message is sent, so the handler's toast
                            // shows it.
                            apiError = appHelpers.getSession("menu_label_85", activity);
                            fHandler.sendEmptyMessage(0);
                        }

                    }
                }).start();
            } else
                fillCategory();
        }
        ImageView categoriesListIcon = (ImageView) categoryListMain.findViewById(R.id.categoriesListIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/right.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "right.svg", categoriesListIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);

        // Opening sets the drawer visible before the slide-in starts. mOpenListener darkens the
        // shade once the slide-in ends.
        categoriesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightDrawer.setVisibility(View.VISIBLE);
                Animation rd = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_animation);
                rd.setAnimationListener(mOpenListener);
                rightDrawer.startAnimation(rd);
            }
        });
        TextView categoriesListLabel = (TextView) categoryListMain.findViewById(R.id.categoriesListLabel);
        categoriesListLabel.setText(appHelpers.getSession("menu_label_141", activity));
        categoriesListLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The drawer's own arrow icon closes it.
        categoriesListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeDrawer();
            }
        });

    }

    /**
     * what 0 shows apiError, closes the host's progress indicator and goes back. what 1 fills the
     * drawer, and any exception from that is printed and ignored.
     */
    private static class fragmentHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public fragmentHandler(final extendBaseFragment myClassInstance) {
            myClassWeakReference = new WeakReference<extendBaseFragment>(myClassInstance);
        }

        @Override
        public void handleMessage(final Message msg) {
            final extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    try {
                            myClass.fillCategory();

                    } catch (Exception newex) {
                        newex.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Appends one row for each cached entry, in list order. Calling it twice on the same container
     * adds the rows twice.
     */
    private void fillCategory() {
        categoryContainer = (LinearLayout) categoryListMain.findViewById(R.id.categoryContainer);
        for (int i = 0; i < responseCategoryLevel.size(); i++) {
            final View categoryInnerLayout = myInflater.inflate(R.layout.category_inner_layout, null, false);
            TextView categorInnerName = (TextView) categoryInnerLayout.findViewById(R.id.categorInnerName);
            categorInnerName.setText(responseCategoryLevel.get(i).getLd_header());

            categorInnerName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            final int finalI = i;
            categoryInnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row id becomes the parent as a string and the header becomes the title.
                    // For example, row id 12 opens Products under parent "12".
                    openProduct(null,String.valueOf(responseCategoryLevel.get(finalI).getLd_row_id()),responseCategoryLevel.get(finalI).getLd_header());
                }
            });
            categoryContainer.addView(categoryInnerLayout);
        }

    }

    /**
     * Runs after the slide-in, so the shade darkens to 60% black only once the drawer is fully
     * open.
     */
    private Animation.AnimationListener mOpenListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = true;
            LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
            rightDrawerShade.setAlpha(0.6f);
            rightDrawerShade.setBackgroundColor(Color.BLACK);
        }
    };
    /**
     * Hides the drawer only after the slide-out finishes, so the animation stays visible until it
     * ends.
     */
    private Animation.AnimationListener mCloseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = false;
            rightDrawer.setVisibility(View.GONE);
        }
    };
    /**
     * Clears the shade at once and starts the slide-out. mCloseListener hides the drawer when the
     * animation ends.
     */
    public void closeDrawer(){
        draweropen=false;
        LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
        rightDrawerShade.setAlpha(1f);
        rightDrawerShade.setBackgroundColor(0);
        Animation rd = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_animation);
        rd.setAnimationListener(mCloseListener);
        rightDrawer.startAnimation(rd);
    }
    /**
     * Wires the search bar in the host's header. The search button swaps the logo for the search
     * field and opens the keyboard. The back button closes it again. The clear button shows only
     * while there is text. The keyboard's search action opens the results.
     */
    public void initMobileSearch(){
        ImageView imgButtonSearch = (ImageView) getActivity().findViewById(R.id.imgButtonSearch);
        ImageView imgButtonSearchBack = (ImageView) getActivity().findViewById(R.id.imgButtonSearchBack);
        final ImageView imgButtonSearchClear = (ImageView) getActivity().findViewById(R.id.imgButtonSearchClear);
        final EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);

        imgButtonSearch.setVisibility(View.VISIBLE);
        imgButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().findViewById(R.id.img_logo).setVisibility(View.GONE);
                getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.VISIBLE);
                searchString.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(searchString, 1);
            }
        });
        imgButtonSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHideLayout();
            }
        });
        // Clearing the text also makes the watcher below hide this button, so setting GONE here
        // only makes that immediate.
        imgButtonSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchString.setText("");
                v.setVisibility(View.GONE);
            }
        });
        searchString.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchString.getText().toString().isEmpty())
                    imgButtonSearchClear.setVisibility(View.GONE);
                else
                    imgButtonSearchClear.setVisibility(View.VISIBLE);
            }
        });
        searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The action is reported as handled even for blank text, which openProduct
                    // ignores, so an empty search does nothing.
                    openProduct(searchString,"-1",searchString.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }
    /**
     * Hides the keyboard, empties the field, which also hides the clear button through the
     * watcher, and puts the logo back in place of the search bar.
     */
    public void closeHideLayout() {
        final EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);

        appHelpers.closeKeyboard(getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE), searchString.getWindowToken());
        searchString.setText("");
        getActivity().findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.GONE);
    }
    /**
     * Also hides the search button, so the search bar cannot be reopened until initMobileSearch
     * runs again.
     */
    public void dismissMobileSearch(){
        getActivity().findViewById(R.id.imgButtonSearch).setVisibility(View.GONE);
        closeHideLayout();
    }

    /**
     * Loads the business logo, then sizes it once it has been measured. A new image loader
     * replaces any earlier one, and mainLayout must be set.
     */
    public void fillLogo() {
        final ImageView imgLogo = (ImageView) mainLayout.findViewById(R.id.imageMainLogo);

        imageLoader = new myImageLoader(activity);
        try {
            String menuLogo = BizInfo.BizProperty.bizGeneralInfoData.getBiz_logo();
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), menuLogo), menuLogo), activity, imgLogo, String.format("bizImages/%s", biz_id), 300, 150, true);
        } catch (Exception newex) {
            if (newex.getMessage() != null)
                Log.e("error", newex.getMessage());
        }
        // Sizes are 0 until the first layout, so resizing waits for a pre-draw pass in which the
        // logo has a width.
        ViewTreeObserver vto = imgLogo.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (imgLogo.getWidth() > 0) {
                    ImageView imageShadowLogo = (ImageView) mainLayout.findViewById(R.id.imageShadowLogo);
                    // The test below uses integer division. A 500x240 logo gives 2 and counts as
                    // wide, while 500x260 gives 1 and is sized by height.
                    int sWidth = userData.screenWidth;
                    int sHeight = userData.screenHeight;

                    // wide logos are sized by width, the rest by height
                    if ((imgLogo.getWidth() / imgLogo.getHeight() >= 2)) {
                        // A wide logo and its shadow both become 75% of the screen width.
                        int newWidth = (int) (sWidth * 0.75);
                        imgLogo.getLayoutParams().width = newWidth;
                        imgLogo.requestLayout();
                        imageShadowLogo.getLayoutParams().width = newWidth;
                        imageShadowLogo.requestLayout();
                    } else {
                        // Otherwise the logo becomes 20% of the screen height, and the shadow
                        // takes the scaled width. For example, a 150x100 logo on a 1000px-tall
                        // screen gives a height of 200 and a shadow width of 150/(100/200f), which
                        // is 300.
                        int newHeight = (int) (sHeight * 0.2);
                        imgLogo.getLayoutParams().height = newHeight;
                        int newWidth = (int) (imgLogo.getWidth() / (imgLogo.getHeight() / (float) newHeight));
                        imgLogo.requestLayout();
                        imageShadowLogo.getLayoutParams().width = newWidth;
                        imageShadowLogo.requestLayout();
                    }
                    // The listener removes itself after the first sized pass, so later redraws do
                    // not resize again.
                    ViewTreeObserver obs = imgLogo.getViewTreeObserver();
                    obs.removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Resumes the action that requested a permission. A denied location request does nothing. A
     * denied calendar request finishes the screen the same way a completed write does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Without a workingElement, Utils.mapme handles the location. With one, its map screen
            // opens.
            case MY_PERMISSIONS_ACCESS_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if (workingElement==null){
                        Utils utils = new Utils(activity, this);
                        utils.mapme();
                    } else showMap();
                break;
            }
            case MY_PERMISSIONS_CALENDAR: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    addToLocalCalendarDo();
                else {
                    ((extendLayouts) getActivity()).globalResult = 1;
                    if (!isMainMenu)
                        ((extendLayouts) getActivity()).globalGoBack(true);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Shows one image for each name in itemsList. It relies on the fragment's imageLoader,
     * activity and biz_id, so imageLoader must be set before any page is created.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        Context context;
        ImageView itemImage;
        LayoutInflater inflater;
        /**
         * The constructor replaces this empty array with pCategoryList, so a null list makes
         * getCount throw.
         */
        JSONArray itemsList = new JSONArray();

        public ViewPagerAdapter(Context context, JSONArray pCategoryList) {
            this.context = context;
            this.itemsList = pCategoryList;
        }

        @Override
        public int getCount() {
            return itemsList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            // Each page is inflated new and added to the container. destroyItem removes the same
            // object, which isViewFromObject compares by identity.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.featuread_category_item, container,
                    false);
            try {
                itemImage = (ImageView) itemView.findViewById(R.id.categoryImage);
                // On a JSONException the image is skipped, but the page is still added.
                String bgImageName = itemsList.getString(position);
                String bgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), bgImageName), bgImageName);
                try {
                    // Loaded from talnonorUrl/bizImages at 320x176, and cached under the
                    // business's folder.
                    imageLoader.DisplayImage(bgURL, activity, itemImage, String.format("bizImages/%s", biz_id), 320, 176, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires featuread_category_item to have a RelativeLayout root.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null saves no pager state, so restoreState has nothing to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Keeps in-page navigation inside the WebView only for the app's own domain and hands other
     * video links to an outside app.
     */
    class myWebViewClient extends WebViewClient {
        /**
         * When true, each finished page starts its first video element.
         */
        public boolean autoPlay = false;
        @Override
        public boolean shouldOverrideUrlLoading (WebView view , String url){
            // Uri.getHost returns null for URLs without a host, such as relative or mailto links.
            // Those become "" and match neither branch.
            String host = Uri.parse(url).getHost();
            if (host == null) host = "";
            // The host matches when it contains the domain string from resources, compared in
            // lower case.
            if (host.toLowerCase().contains(getString(R.string.talnonor_domain))) {
                try {
                    view.loadUrl(url);
                }catch (Exception e){e.printStackTrace();}
            } else if (host.toLowerCase().contains("youtube")) {
                // Hosts containing "youtube" open through ACTION_VIEW in whatever app handles
                // them.
                final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                activity.startActivity(intent);
            }
             // Returning true for every URL stops the WebView from navigating on its own, so any
             // URL that matches neither branch is ignored.
             return true;
        }

        /**
         * The injected script plays the page's first video element. On a page with no video, the
         * script fails inside the page and nothing else changes.
         */
        @Override
        public void onPageFinished (WebView view, String url){
            if (autoPlay)
                view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
        }
    }
}
