/*
 * An abstract base activity that each layout activity extends, sharing theming, fragment
 * navigation, back handling, the cart badge, push retrieval and local customer registration.
 * setContentView creates the business-info object, shows a progress dialog and records the header
 * overlay; changeThemeMain then colours whichever themed views the current layout contains.
 * changeFragment replaces the main container with a fragment whose class is derived from the
 * bundle's ms_view_type, and keeps markedIconPosition and the tab bar highlight in step.
 * globalGoBack reverses this by popping the back stack and restoring the previous highlight, or
 * asks to leave (or just finishes) at the root. State is shared through the statically accessed
 * BizInfo.BizProperty, session values from appHelpers and the local database via dbUtils, so
 * biz_id and layoutID must be set before these methods run.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.EmailFetcher;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public abstract class extendLayouts extends AppCompatActivity {
	/**
	 * Request codes for startActivityForResult. btn_imgBox_Click picks PICK_IMAGE below API 19 and
	 * GALLERY_KITKAT_INTENT_CALLED from API 19 up, so a result handler can tell which picker
	 * answered.
	 */
	public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    public static final int RETURN_FROM_CALENDAR = 8;

    /**
     * WebView shown inside displayPostLayout; onBackPressed steps it back and blanks it while
     * postLayoutVisible is true.
     */
    public WebView parenWebView;
    /**
     * Set to true just before another app is launched (image picker, dialer), so code that reacts
     * to leaving the activity can tell it was a deliberate switch.
     */
    public boolean activitySwitchFlag = false;
    /**
     * While true, the back key only closes displayPostLayout and its WebView and does not navigate
     * fragments.
     */
    public boolean postLayoutVisible;
    /**
     * Shared progress dialog. Each show replaces the reference, so closePB only dismisses the most
     * recently shown one.
     */
    public ProgressDialog pd;
    public String frompush = "0";
    /**
     * Push id handed to BizInfo.BizProperty.get_push_messages in getPush; "0" is the default when
     * the activity was not opened from a push.
     */
    public String  pushID="0";
    public String chat_id="";
    public String view_type;
    public  String cust_id="";
    public int linearLayoutHeight;
    public int screenHeight;
    public MediaPlayer player;
    public int toolbarHeight;
    public int toolbarHeight_org;
    public String apiError;
    private LinearLayout fadedView;
    private View optionBarShadow;
    public RelativeLayout parentLayout;
    public RelativeLayout themeBackground;
    public SlideHolder mSlideHolder;
    public RelativeLayout displayPostLayout;
    /**
     * While true, onBackPressed ignores the back key; fillBizData sets it back to false when
     * loading fails with an exception.
     */
    public  boolean installing;
    public int workingOnLocal =0;
    public int globalResult =0;
    /**
     * Layout variant as a string: "2" and "3" cast this activity to Layout2 or Layout3 to close
     * their side menus, and "4" skips all tab bar highlighting. It is compared with equals, so it
     * must be non-null before navigation or theming runs.
     */
    public String layoutID;
    /**
     * While true, globalGoBack does nothing at all, so the back key and back button are swallowed.
     */
    public boolean credentialsOpen;
    public String  biz_num_mod="";
    public String biz_id;
    public String fromMenu = null;
    /**
     * Overlay distance of the main layout's scrolling behaviour, captured in setContentView.
     */
    public int defaultHeaderOverlay;
    /**
     * When false, the next globalGoBack skips restoring the previous tab highlight; globalGoBack
     * then sets it back to true, so it lasts a single back step.
     */
    public boolean setMenuButtons = true;
    /**
     * Tab button index to highlight on the next changeFragment. changeFragment pushes it onto
     * markedIconPosition and then resets it to -1, so each value is used once.
     */
    public int cureMarkedIcon = -1;
    /**
     * When the bundle's modID equals chousenModule, changeFragment copies chousenID into
     * cureMarkedIcon before marking the tab bar.
     */
    public String chousenModule = "";
    public int chousenID = -1;
    public BizInfo bi;
    /**
     * Raw rows returned by appApi.get_biz, passed straight to bi.fillData.
     */
    ArrayList<HashMap< String, Object >> response;
    public dbUtils db;
    HashMap < String, String > spiFields;
    /**
     * Push messages loaded by getPush; showPush displays only the first entry.
     */
    ArrayList<PTNotificationObject> pushData = new ArrayList< PTNotificationObject >();
    public Uri imageUri;
    /**
     * Image and SVG loader created in setContentView. changeThemeMain uses it without a null
     * check, so setContentView has to run first.
     */
    myImageLoader themeiml;

    public void setContentView(int pLayoutResID) {
        super.setContentView(pLayoutResID);
        // The fullscreen flag is cleared unless the isAppetize session value is "1", so the status
        // bar stays visible in normal runs.
        if (! appHelpers.getSession("isAppetize", this).equals("1"))
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (! appHelpers.getSession("isAppetize", this).equals("1"))
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // create themeiml Instance.
        themeiml = new myImageLoader(this);


        // BizInfo is built from biz_id, so subclasses must assign biz_id before calling
        // setContentView; the business is then marked active.
        bi = new BizInfo(biz_id, this);
        BizInfo.BizProperty.set_is_active(true);

        // Indeterminate, non-cancelable dialog shown with a localised label; it stays up until
        // closePB is called once loading is done.
        pd =  ProgressDialog.show(this, "", appHelpers.getSession("menu_label_26",this), true, false);


        // Only layouts with a mainLayout view take part. The casts assume it sits in a
        // CoordinatorLayout with an AppBarLayout.ScrollingViewBehavior, otherwise a
        // ClassCastException or NullPointerException follows.
        if (findViewById(R.id.mainLayout)!= null){
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.mainLayout).getLayoutParams();
            AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
            defaultHeaderOverlay = behavior.getOverlayTop();
        }

    }

    /**
     * Returns 1 when business data was loaded and 0 on failure, with apiError set to a localised
     * message. Businesses in favourites ("1") are counted in stats and read from the local
     * database; any other business needs a connection and is fetched from the server. Being
     * offline gives label 15 without touching installing, while any exception gives label 85 and
     * clears installing.
     */
    public int fillBizData() {
        try {

            if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
                appApi.set_stats(biz_id, this);
                bi.fillDataDB(biz_id, this);
            } else {
                if (!appHelpers.isOnline(this)) {
                    apiError = appHelpers.getSession("menu_label_15", this);
                    return 0;
                } else {
                    response = appApi.get_biz(biz_id, this);
                    bi.fillData(response, this);
                }
            }
        }catch (Exception ex){
            installing= false;
            apiError = appHelpers.getSession("menu_label_85",this);
            return 0;
        }

        return 1;
    }

    /**
     * Dismisses the shared dialog only if it exists and is showing. Any exception from dismissing
     * is logged, and only when it carries a message, so callers can use this at any point.
     */
    public void closePB() {
        try {
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
        }
        catch (Exception ex) {
            if (ex.getMessage() != null){
                Log.e("error", ex.getMessage());
            }
        }
    }

    /**
     * Applies the business theme colours and images to the views of the current layout. Most views
     * are looked up and styled only if present, because the layouts differ in which views they
     * contain. Every colour goes through Color.parseColor, so theme colour strings must be in a
     * format it accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    public void changeThemeMain()
    {
        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        String themeNameOrigin = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();

        // The cache folders "theme" and "theme/<themeName>" are created before any image or SVG
        // below is cached into them.
        themeiml.createDataDir("theme");
        themeiml.createDataDir(String.format("theme/%s",themeName));

        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);

        // Touch interception is turned off so the slide menu opens only from code, and its slide
        // speed is set to 4.
        if (mSlideHolder != null){
            mSlideHolder.setAllowInterceptTouch(false);
            mSlideHolder.setSpeed(4f);
        }

        themeBackground = (RelativeLayout) findViewById(R.id.container_main);
        // The solid colour1 background is applied only when the theme names a background type.
        if (BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type() != null && themeBackground != null) {
            themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }

        screenHeight = getScreenHeight(this);

        LinearLayout floatingButtonColor = (LinearLayout) findViewById(R.id.floatingButtonColor);
        if (floatingButtonColor != null) {
            // The cast assumes the layout gives this view a shape drawable background; recolouring
            // it keeps the drawn shape and changes only its fill.
            GradientDrawable bgShape = (GradientDrawable)floatingButtonColor.getBackground();
            bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }

        // Layout "1" always has a floatingspace view, so it is shown here without a null check.
        if (layoutID.equals("1")) {
            LinearLayout floatingspace = (LinearLayout)findViewById(R.id.floatingspace);
            floatingspace.setVisibility(View.VISIBLE);
        }

        RelativeLayout cuponCodeLayout = (RelativeLayout) findViewById(R.id.cuponCodeLayout);
        // Inside the coupon block the label, number, unclaim button and cut line are assumed
        // present whenever cuponCodeLayout is.
        if (cuponCodeLayout != null) {
            cuponCodeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            TextView cuponCodeLabel = (TextView) findViewById(R.id.cuponCodeLabel);
            cuponCodeLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView cuponCodeNumber = (TextView) findViewById(R.id.cuponCodeNumber);
            cuponCodeNumber.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView unclaimBtn = (TextView) findViewById(R.id.unclaimBtn);
            unclaimBtn.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            GradientDrawable okButton_back = (GradientDrawable)unclaimBtn.getBackground();
            okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back.setStroke(1,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            unclaimBtn.setText(appHelpers.getSession("menu_label_113",this));

            LinearLayout cuponCut = (LinearLayout) findViewById(R.id.cuponCut);
            GradientDrawable okButton_back1 = (GradientDrawable)cuponCut.getBackground();
            // The last two values of setStroke are dash width and gap, giving the cut line a
            // dashed 3px border in colour2.
            okButton_back1.setStroke(3, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()),25,25);

            unclaimBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The unclaim button hands the click to the fragment tagged "Coupons_Info", so
                    // that fragment must be on screen whenever this layout is.
                    Coupons_Info_Fragment fragment = (Coupons_Info_Fragment)getSupportFragmentManager().findFragmentByTag("Coupons_Info");
                    fragment.btn_claim();
                }
            });

        }

        LinearLayout messagetype = (LinearLayout) findViewById(R.id.messagetype);
        if (messagetype != null) {
            messagetype.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            EditText textBox = (EditText) findViewById(R.id.textBox);
            textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            GradientDrawable textBox_back = (GradientDrawable)textBox.getBackground();
            // transColor turns colour2 into an int colour for the text box border, unlike the
            // parseColor calls used elsewhere.
            textBox_back.setStroke(1, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            ImageView bt_send = (ImageView) findViewById(R.id.bt_send);
            // The send icon is an SVG fetched from <themeUrl>/templates/<themeName>/send.svg,
            // cached under theme/<themeName>, tinted with colour3 and drawn at 24x24.
            themeiml.DisplaySVG(String.format("%s/templates/%s/send.svg",appHelpers.getSession("themeUrl", this),themeName), "send.svg", bt_send, String.format("theme/%s",themeName), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 24, 24);

            bt_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The send button hands the click to the fragment tagged "Chat" and then hides
                    // the soft keyboard.
                    Chat_Fragment fragment = (Chat_Fragment)getSupportFragmentManager().findFragmentByTag("Chat");
                    fragment .btn_send_chat();
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                }
            });
        }

        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        ImageView fullBackground = (ImageView) findViewById(R.id.fullBackground);

        View gradientView = (View) findViewById(R.id.gradientView);
        View gradientShade = (View) findViewById(R.id.gradientShade);

        if (gradientView != null)
        {
            // Vertical gradient from fully transparent black at the top to the theme's colour1 at
            // the bottom, fading content into the background.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }

        if (gradientShade != null)
        {
            // ARGB 0x80000000 is black at about half opacity, fading down to fully transparent,
            // which gives a shade under the header.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }

        if (backdrop != null){
            // The same background image serves both backdrop views. The URL uses themeNameOrigin
            // while the cache folder uses themeName, so a derived theme can reuse its origin
            // theme's images. 320 and 568 are the target size passed to the loader.
            String url = String.format("%s/templates/%s/new_background.jpg",appHelpers.getSession("themeUrl", this),themeNameOrigin);
            themeiml.DisplayImage(url, this, backdrop, String.format("theme/%s",themeName),320,568);
        }

        if (fullBackground != null){
            String url = String.format("%s/templates/%s/new_background.jpg",appHelpers.getSession("themeUrl", this),themeNameOrigin);
            themeiml.DisplayImage(url, this, fullBackground, String.format("theme/%s",themeName),320,568);
        }


        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbar != null) {
            // The status bar colour behind the collapsing toolbar is colour3 darkened by a factor
            // of 0.9.
            collapsingToolbar.setStatusBarScrimColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()),0.9f) );
        }

        LinearLayout fadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
        if (fadeLayout != null) {
            fadeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        RelativeLayout shopSearchLayout = (RelativeLayout) findViewById(R.id.shopSearchLayout);
        ImageView imgButtonChart = (ImageView) findViewById(R.id.imgButtonChart);
        ImageView imgButtonSettings = (ImageView) findViewById(R.id.imgButtonSettings);
        ImageView imgButtonSearch = (ImageView) findViewById(R.id.imgButtonSearch);
        ImageView listButton = (ImageView) findViewById(R.id.imgButtonList);
        ImageView imgButtonBack = (ImageView) findViewById(R.id.imgButtonBack);
        ImageView closeButton = (ImageView) findViewById(R.id.imgButtonClose);
        ImageView imgButtonSearchBack = (ImageView) findViewById(R.id.imgButtonSearchBack);
        ImageView imgButtonSearchClear = (ImageView) findViewById(R.id.imgButtonSearchClear);

        EditText editTextSearch = (EditText) findViewById(R.id.editTextSearch);

        if (imgButtonSearchBack != null){
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg",appHelpers.getSession("themeUrl", this),themeName),"left.svg", imgButtonSearchBack, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (imgButtonSearchClear != null){
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg",appHelpers.getSession("themeUrl", this),themeName),"close.svg", imgButtonSearchClear, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (editTextSearch != null){
            editTextSearch.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            editTextSearch.setHint(appHelpers.getSession("menu_label_303", this));
            editTextSearch.setHintTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            // A fully transparent filter in SRC_IN mode makes the EditText's default underline
            // background invisible while keeping its padding.
            editTextSearch.getBackground().setColorFilter(0x00000000, PorterDuff.Mode.SRC_IN);
        }

        if(shopSearchLayout!= null) {
            shopSearchLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        if (imgButtonChart != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/cart.svg",appHelpers.getSession("themeUrl", this),themeName),"cart.svg", imgButtonChart, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (imgButtonSettings != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/settings.svg",appHelpers.getSession("themeUrl", this),themeName),"settings.svg", imgButtonSettings, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (imgButtonSearch != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/search.svg",appHelpers.getSession("themeUrl", this),themeName),"search.svg", imgButtonSearch, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (listButton != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/list.svg",appHelpers.getSession("themeUrl", this),themeName),"list.svg", listButton, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (imgButtonBack != null){
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg",appHelpers.getSession("themeUrl", this),themeName),"left.svg", imgButtonBack, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }
        if (closeButton != null){
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg",appHelpers.getSession("themeUrl", this),themeName),"close.svg", closeButton, String.format("theme/%s",themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),16,16);
        }

        LinearLayout headerSeparator = (LinearLayout) findViewById(R.id.seperator);

        if (headerSeparator != null)
        {
            headerSeparator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }




        TextView okButton = (TextView)findViewById(R.id.btn_ok);
        if (okButton != null)
        {
            // The rounded background is set first, so the GradientDrawable cast below works
            // whatever the layout declared.
            okButton.setBackgroundResource(R.drawable.rounded_transparent);
            GradientDrawable okButton_back = (GradientDrawable)okButton.getBackground();
            okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            okButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }


        RelativeLayout magicSlideHolder = (RelativeLayout) findViewById(R.id.magicSlideHolder);
        if (magicSlideHolder != null)
        {

            // The side menu background image comes from the origin theme's folder, like the page
            // backgrounds.
            themeiml.DisplayImage(String.format("%s/templates/%s/magicmenu_background.jpg",appHelpers.getSession("themeUrl", this),themeNameOrigin), this, magicSlideHolder, String.format("theme/%s",themeName),320,568);
        }

        // Runs last, once every shared view has been styled.
        fillThemeMain();
    }

    /**
     * Returns the display height in pixels. From API 13 (HONEYCOMB_MR2) it uses Display.getSize,
     * and below that the older Display.getHeight.
     */
    private int getScreenHeight(Context context) {
        int columnHeight;
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            columnHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            columnHeight = d.getHeight();
        }
        return columnHeight;
    }

    private void fillThemeMain(){


        // headerColor returns a colour string derived from colour1, which parseColor then converts
        // for the header text.
        TextView tabBarHeader = (TextView)findViewById(R.id.textAboutUsHeader);
        if (tabBarHeader != null)
        {
            tabBarHeader.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        }

    }

    /**
     * Click handler with the android:onClick signature that hides the soft keyboard when the
     * background is tapped.
     */
    public   void screen_Click(View view)
    {
        appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE),view.getWindowToken());
    }

    /**
     * Remembers the tapped ImageView in globalCustomerImage so a result handler can place the
     * chosen image in it. Only non-admin users get a picker. Below API 19 a chooser with
     * ACTION_GET_CONTENT returns under PICK_IMAGE; from API 19 ACTION_OPEN_DOCUMENT, limited to
     * openable images, returns under GALLERY_KITKAT_INTENT_CALLED.
     */
    public void btn_imgBox_Click(View myView)
    {
        globalCustomerImage =(ImageView) myView;
        activitySwitchFlag = true;
        if (!BizInfo.BizProperty.get_is_admin())
        {
            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
            }
        }
    }

    /**
     * Admin-only. The view's tag holds the customer's email address; a missing tag does nothing.
     * If no app can handle ACTION_SEND, a localised error toast (label 30) is shown instead.
     */
    public   void btn_email_Customer_Click(View view){
        if (BizInfo.BizProperty.get_is_admin()) {
            Object obj = view.getTag();
            if (null != obj) {
                try {

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String[] aEmailList = { obj.toString() };

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    appHelpers.mess(this,(ViewGroup)findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_30", this),"error");
                }
            }
        }

    }

    /**
     * Admin-only. The view's tag holds a phone number, which becomes a "tel:" URI opened with
     * ACTION_VIEW, so the dialer opens and no call is placed. activitySwitchFlag is set only after
     * startActivity succeeds; when no app can handle it, error label 39 is shown.
     */
    public   void btn_phone_Customer_Click(View view){
        Object obj = view.getTag();
        if (null != obj ) {
            if( BizInfo.BizProperty.get_is_admin()) {
                try {

                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    final String sPhone = String.format("tel:%s", obj.toString());
                    i.setData(Uri.parse(sPhone));
                    startActivity(i);
                activitySwitchFlag = true;
                } catch (android.content.ActivityNotFoundException e) {
                    appHelpers.mess(this,(ViewGroup)findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_39", this),"error");
                }
            }
        }
    }

    public void btn_close_click(View view)
    {
        // Result code 4 is the value onActivityResult treats as "refresh the cart badge", so an
        // activity using this close button refreshes its caller's cart count.
        setResult(4,null);
        finish();
    }

    /**
     * Makes the app bar transparent and links the fade layout's alpha to how far the bar has
     * collapsed. For example, verticalOffset -60 with a total scroll range of 120 gives alpha 0.5;
     * fully collapsed gives 1.
     */
    public  void setNestedScrollForLayout (String layout)
    {
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        if (appbar != null){
            appbar.setBackgroundColor(Color.TRANSPARENT);

            fadedView = (LinearLayout) findViewById(R.id.fade_layout);
            optionBarShadow = (View) findViewById(R.id.optionBarShadow);

            // fade the header in as the app bar collapses
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    float percentage = (((float) Math.abs(verticalOffset)) / ((float) appBarLayout.getTotalScrollRange()));
                    fadedView.setAlpha(percentage);
                }
            });
        }
    }

    public FragmentManager fragmentManager;
    /**
     * Reused by changeFragment, which starts a new transaction on every call that gets past the
     * "Menu" check.
     */
    public FragmentTransaction fragmentTransaction;

    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle pBundle) {
        changeFragment(pBundle, true, 0, 0,false);
    }

    /**
     * Same as above but the caller decides whether the change goes onto the back stack.
     */
    public void changeFragment(Bundle pBundle, boolean addToStack) {
        changeFragment(pBundle, addToStack, 0, 0,false);
    }

    /**
     * Lets the caller force a replacement even when a fragment with the same tag is already
     * visible.
     */
    public void changeFragment(Bundle pBundle, boolean addToStack, boolean duplicate){
        changeFragment(pBundle,addToStack,0,0,duplicate);
    }

    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle pBundle, boolean addToStack, int animIn, int animOut, boolean duplicate) {

        // Side menus of layouts 2 and 3 are closed before navigating; the casts rely on layoutID
        // matching the concrete activity class.
        if (layoutID.equals("2")) {
            ((Layout2)this).closeMenu();
        }if (layoutID.equals("3")) {
            ((Layout3)this).closeMenu();
        }

        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        FragmentManager fm = getSupportFragmentManager();

        // With a "Menu" fragment present and modID "0", the code returns to the menu instead of
        // creating one. popBackStack("Menu", 0) removes every entry above the "Menu" entry and
        // keeps that entry itself.
        if (mFragment != null && "0".equals(pBundle.getString("modID"))) {
                getSupportFragmentManager().popBackStack("Menu", 0);
                setNestedScrollForLayout("Menu");
                // Going home resets the highlight history to a single entry holding the current
                // cureMarkedIcon.
                markedIconPosition.clear();
                markedIconPosition.add(String.valueOf(cureMarkedIcon));

            switch (layoutID) {
                case "1": {
                    TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                    if (fragment1 != null) {
                        fragment1.fillButtons1(cureMarkedIcon);
                    }
                    break;
                }
                case "2": {
                    TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                    if (fragment2 != null) {
                        fragment2.fillButtons2(cureMarkedIcon);
                    }
                    break;
                }
                case "3":{
                    TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                   if (fragment3 != null) {
                       fragment3.fillButtons3(cureMarkedIcon);
                   }
                break;}

            }

            } else {

            // ms_view_type must be present, since equals is called on it. "Menu" and "MenuGrid"
            // share the tag "Menu", so later lookups and pops find either menu under one name.
            String nameOnStack = pBundle.getString("ms_view_type");

                //menu name is always Menu
                if (nameOnStack.equals("Menu") || nameOnStack.equals("MenuGrid")) {
                    nameOnStack = "Menu";
                }

            fragmentTransaction = fm.beginTransaction();

            mFragment = fm.findFragmentByTag(nameOnStack);
            // A fragment with the same tag that is already visible is left alone unless duplicate
            // is true, which stops double taps from stacking copies.
            if (mFragment != null && mFragment.isVisible() && !duplicate) {
                return;
            }

            // Layout "4" has no tab bar, so highlight bookkeeping is skipped for it.
            if (!layoutID.equals("4"))
            {
                String modID;
                // A missing modID is treated as "" so the equals check below cannot throw.
                if (pBundle.getString("modID") == null) {  modID = "";} else  {  modID = pBundle.getString("modID");   }
                // Example: chousenModule "12" with chousenID 3 and bundle modID "12" sets
                // cureMarkedIcon to 3, so "3" is pushed and button 3 is highlighted. Any other
                // modID pushes the current value, which is -1 unless set elsewhere.
                if (modID.equals(chousenModule)) cureMarkedIcon = chousenID;
                //MARK ON MEDIA TOOL BAR CORRECTLY - START
                markedIconPosition.add(String.valueOf(cureMarkedIcon));
                switch (layoutID) {
                    case "1": {

                        TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                        if (fragment1 != null) {
                        fragment1.fillButtons1(cureMarkedIcon);
                    }
                    break;
                    }

                    case "2": {
                        TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                        if (fragment2 != null) {

                            fragment2.fillButtons2(cureMarkedIcon);
                        }
                        break;
                    }
                    case "3":{
                        TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                        if (fragment3 != null) {
                            fragment3.fillButtons3(cureMarkedIcon);
                        }
                        break;}
                        //MARK ON MEDIA TOOL BAR CORRECTLY - END
                    }
                // Reset so the next navigation does not reuse this highlight.
                cureMarkedIcon = -1;
            }

            setNestedScrollForLayout(nameOnStack);

                Fragment startFragment;
                try{

                    // Shown for every attempt. Failures and the pop branch dismiss it here, while
                    // the replace branch leaves it showing for later code to close with closePB.
                    pd = ProgressDialog.show(this, "", appHelpers.getSession("menu_label_26",this), true, false);

                    // Chat needs a locally registered customer unless the user is an admin.
                    // Otherwise a customer pop-up opens (request code 0, slide-up animation) and
                    // no fragment is created.
                    if(nameOnStack.equals("Chat")&&!checkRegisteredCustomer()&&!BizInfo.BizProperty.get_is_admin()){
                        closePB();

                        Intent i = new Intent(this, ActionPopUp.class);

                        Bundle b = new Bundle();
                        b.putString("Label",appHelpers.getSession("menu_label_108",getApplicationContext()));
                        b.putString("Layout","customers");
                        i.putExtras(b);
                        startActivityForResult(i, 0);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }else {

                        // The class name is built from the raw view type, e.g. "Chat" gives
                        // com.jaltaTix.Chat_Fragment, so "MenuGrid" instantiates MenuGrid_Fragment
                        // while still being tagged "Menu". The class needs a public no-argument
                        // constructor; a missing class ends in installDialog below.
                        startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", pBundle.getString("ms_view_type"))).newInstance();

                        startFragment.setArguments(pBundle);

                        // Looked up again because the earlier lookup only checked visibility.
                        mFragment = fm.findFragmentByTag(nameOnStack);

                        if (animIn > 0) {
                            fragmentTransaction.setCustomAnimations(animIn, animOut);
                        }

                        // "Actions", "Modules" and "Menu" are kept as single instances: if one is
                        // already in the manager, the stack is popped back to it and the newly
                        // created instance is discarded.
                        if (mFragment != null && (nameOnStack.equals("Actions") || nameOnStack.equals("Modules") || nameOnStack.equals("Menu"))) {

                            fm.popBackStack(nameOnStack, 0);
                            setNestedScrollForLayout(nameOnStack);

                            if (pd != null && pd.isShowing()) pd.dismiss();
                        } else {

                            // The tag doubles as the back-stack entry name, which is what lets
                            // popBackStack(name, 0) find it later.
                            if (addToStack) {
                                fragmentTransaction.addToBackStack(nameOnStack);
                            }

                            fragmentTransaction.replace(R.id.mainLayout, startFragment, nameOnStack);

                            // commitAllowingStateLoss lets the change go through even after
                            // onSaveInstanceState, at the cost that it can be lost if the activity
                            // is later restored from saved state.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }

                } catch (ClassNotFoundException e) {
                    // An unknown fragment class opens the install dialog instead of crashing.
                    closePB();
                    appHelpers.installDialog(this,false);
                } catch (Exception e) {
                    closePB();
                    e.printStackTrace();
                }
            }

    }

    /**
     * Returns true when tbl_Customers holds at least one row for this business and this device's
     * id, which registerUserExecute inserts. The local cust_id shadows the field of the same name,
     * and db is replaced with a fresh dbUtils on each call.
     */
    private boolean checkRegisteredCustomer()
    {
        String cust_id = userData.deviceID;
        db = new dbUtils(this);
        Cursor c;

        // get customer from DB.
        c = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id));
        int count = c.getCount();
        c.close();
        if (count == 0) return false;
        return true;

    }

    public void btn_menu_click(View view) {

        // Both casts are tried whatever the layout; the ClassCastException from the wrong one is
        // caught and printed, so only the matching layout's menu is closed.
        try {
            ((Layout2) this).closeMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ((Layout3) this).closeMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");

        // An existing "Menu" fragment is reached by popping everything above it.
        if (mFragment != null) {

            getSupportFragmentManager().popBackStack("Menu", 0);
            setNestedScrollForLayout("Menu");

        } else {
            // Without a menu, the whole back stack is cleared (a null name with
            // POP_BACK_STACK_INCLUSIVE pops every entry) and the business's main menu view type is
            // opened with modID "0" at level 0.
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("modID", "0");
            bundle.putString("biz_mod_mod_name", "");
            bundle.putString("ms_level_no", "0");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", BizInfo.BizProperty.get_biz_mainmenu_view_type());
            bundle.putString("fromMenu", "0");
            // remove all Fragments from back stack.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            changeFragment(bundle, true);
        }
    }

    /**
     * Cart button handler: opens the purchase pop-up.
     */
    public void  btn_chart_click(View view)
    {
        showPurchase();
    }

    /**
     * Settings button handler: opens the registration form.
     */
    public void  btn_settings_click(View view)
    {
        openRegistrationForm();
    }

    public void openRegistrationForm() {

        // Opens Registration_Fragment through changeFragment as module 16, titled with the
        // localised label 389, and adds it to the back stack.
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", biz_id);
        bundle.putString("biz_num_mod", biz_num_mod);
        bundle.putString("ms_view_type", "Registration");
        bundle.putString("fromMenu", "0");
        bundle.putString("modID", "16");
        bundle.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_389", this));

        changeFragment(bundle);

    }


    /**
     * The header back button passes true, which allows the exit confirmation below; the system
     * back key passes false.
     */
    public void btn_back_click(View view)
    {
        globalGoBack(true);
    }
    /**
     * Cleared by showPurchase and set again in onActivityResult, so it is false only while the
     * purchase pop-up is open.
     */
    public boolean restoreHeader = true;

    /**
     * Goes back one step. Nothing happens while credentialsOpen is true; otherwise side menus
     * close and any media player is stopped and released, with its errors ignored.
     */
    public void globalGoBack(boolean neadFinish)
    {
        if (credentialsOpen){

        } else{

        if (layoutID.equals("2")) {
            ((Layout2) this).closeMenu();
        }if (layoutID.equals("3")) {
            ((Layout3) this).closeMenu();
        }
        if (player != null) {
            try {
                player.stop();
                player.release();
            }catch (Exception e){

            }
        }

        FragmentManager fm = getSupportFragmentManager();

        if (!layoutID.equals("4"))
        {
            if (setMenuButtons){
                // markedIconPosition works as a stack whose top is the current page's highlight.
                // Example: ["-1","2","5"] highlights index 2 (the second-last entry), then pops to
                // ["-1","2"]. With one entry or fewer nothing changes.
                if (markedIconPosition.size()>1){
                    switch (layoutID) {
                        case "1":{
                                //MARK ON MEDIA TOOL BAR CORRECTLY - START
                                TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                                fragment1.fillButtons1(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;
                        }
                        case "2":{
                            TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                            fragment2.fillButtons2(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;

                        }
                        case "3":{
                            TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                            fragment3.fillButtons3(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;

                        }
                    }
                    markedIconPosition.remove(markedIconPosition.size()-1);
                }
        }}
        // Re-armed after every back step, so setting setMenuButtons to false skips the highlight
        // restore once only.
        setMenuButtons = true;

        // With more than one entry the stack is popped and the progress dialog is shown for the
        // page being returned to. At the root, a favourite business reached through the header
        // button, or any page when isAppetize is "1", asks for confirmation before finishing;
        // otherwise the activity finishes at once.
        if (fm.getBackStackEntryCount() > 1) {
            try {
                pd =  ProgressDialog.show(this, "", appHelpers.getSession("menu_label_26",this), true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fm.popBackStack();
            } catch (Exception ex) {
            }
        } else {
            if (( neadFinish && BizInfo.BizProperty.get_in_favorites().equals("1")) || appHelpers.getSession("isAppetize", this).equals("1"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The message joins localised label 387 with the business short name and a
                // question mark; label 40 confirms and finishes, label 41 cancels the dialog.
                builder.setMessage(String.format("%s %s?", appHelpers.getSession("menu_label_387", this), BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()))
                        .setCancelable(false)
                        .setPositiveButton(appHelpers.getSession("menu_label_40", this), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(appHelpers.getSession("menu_label_41", this), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                finish();
           }
        }
        // The chat customer id in the session is cleared on every back step that gets this far.
        appHelpers.setSession("chat_cust_id", "",this);

    }
    }

    /**
     * Counts tbl_cart rows for the current business whose cart_order_id is 0. A fresh dbUtils is
     * assigned to db on each call.
     */
    public int numberOfProductsInCart() {
        db = new dbUtils(this);
        int iCartCount = db.dbGetInt(String.format("select count(cart_id) from tbl_cart where cart_biz_id=%s and cart_order_id=0", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));

        return  iCartCount;
    }

    ////MARK ON TOOL BAR CORRECTLY - START
    public ArrayList<String> markedIconPosition = new ArrayList<String>();
    ////MARK ON TOOL BAR CORRECTLY - END

    public boolean isMenu(String viewType)
    {
        // True for the four main-menu view types: MenuGrid, Menu, OneButton and Bubbles.
        switch (viewType) {
            case "MenuGrid":
            case "Menu":
            case "OneButton":
            case "Bubbles":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // With the post overlay open, back hides it, steps the WebView back if it can and then
        // loads about:blank so the old page is cleared. While installing is true the key is
        // ignored; otherwise globalGoBack runs without the exit confirmation.
        if (postLayoutVisible) {
            displayPostLayout.setVisibility(View.GONE);
            postLayoutVisible = false;
            if (parenWebView.canGoBack()) {
                parenWebView.goBack();
            }
            parenWebView.loadUrl("about:blank");
        } else if (!installing) {
            globalGoBack(false);
        }
    }

    /**
     * Restarts into the activity named by the business layout, e.g. get_biz_layout() "2" opens
     * com.jaltaTix.Layout2, then finishes this one. The business, module, view type and push keys
     * are copied over; level is forced to "1" and parent and fromMenu to "0". If no such class
     * exists, the error is printed and this activity stays open.
     */
    public void changeLayout(Bundle pBundle) {
        try {
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", pBundle.getString("biz_id"));
            bBiz.putString("biz_num_mod", pBundle.getString("biz_num_mod"));
            bBiz.putString("modID", pBundle.getString("modID"));
            bBiz.putString("biz_mod_mod_name", pBundle.getString("biz_mod_mod_name"));
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", pBundle.getString("ms_view_type"));
            bBiz.putString("fromMenu", "0");
            bBiz.putString("frompush", pBundle.getString("frompush"));
            bBiz.putString("pushID", pBundle.getString("pushID"));


            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", BizInfo.BizProperty.get_biz_layout())));
            i.putExtras(bBiz);
            startActivity(i);
            finish();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }
    }

    private JSONObject responseData = null;
    /**
     * Fragment tag for the date picker dialog.
     */
    public final String DATEPICKER_TAG = "datepicker";
    public TextView prevDate = null;
    public ImageView globalCustomerImage = null;
    /**
     * Request code for the accounts and contacts permission request; onRequestPermissionsResult
     * handles it under case 9.
     */
    final int MY_PERMISSIONS_ACCOUNT = 9;

    //method to get push from server.
    public void getPush() {
        // Sends the business id, the last known chat and push ids for this device and the
        // validated phone number to the personal zone API. When "push" is a non-empty string it is
        // parsed as JSON and its "featured" array is stored through bi.fillDataPush. The call runs
        // on the calling thread. Any failure is printed, and failures before the last step leave
        // pushData unchanged.
        try {
            String lastChatID = bi.getLastChatId(userData.deviceID);
            String lastPushID = bi.getLastPushId();
            String validPhone = appHelpers.getSession("validPhoneNumber", this);

            responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "push", lastChatID,lastPushID, validPhone, this);

            try {
                if (!responseData.getString("push").equals("")) {
                    JSONObject jsPushList = new JSONObject(responseData.getString("push"));
                    JSONArray jsChatList = jsPushList.getJSONArray("featured");

                    bi.fillDataPush(jsChatList);

                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Reloads the messages for pushID after the new data has been stored.
            pushData = BizInfo.BizProperty.get_push_messages(pushID);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap cutomersBitmap= null;

    /**
     * Does nothing when there are no push messages. Otherwise it opens Push_info_Fragment as
     * module 29 for the first message, passing its header, HTML and text, push_in_server as "1" or
     * "0", and its push id.
     */
    public  void showPush ()
    {
        if (pushData.size() != 0 ){
            Bundle bundle = new Bundle();
            bundle.putString("Label", pushData.get(0).getHeader());
            bundle.putString("Layout", "push");
            bundle.putString("ms_view_type", "Push_info");
            bundle.putString("modID", "29");
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_397", this));
            bundle.putString("html", pushData.get(0).getContentHTML());
            bundle.putString("push_message", pushData.get(0).getMessage());
            bundle.putString("push_in_server", String.format("%s",(pushData.get(0).isPushInServer() ? 1 : 0)));
            bundle.putString("push_id", String.format("%s",(pushData.get(0).getPushId())));

            // change to Module Fragment.
            changeFragment(bundle);
        }
    }

    /**
     * Opens the purchase pop-up with request code 1 and a slide-up animation; restoreHeader stays
     * false until its result returns.
     */
    public  void showPurchase()
    {
        restoreHeader = false;
        Intent i = new Intent(this, ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", appHelpers.getSession("menu_label_240", this));
        b.putString("Layout","purchase");
        i.putExtras(b);
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

    }

    /**
     * Permission request code; onRequestPermissionsResult does not handle it here.
     */
    final int MY_PERMISSIONS_PHONE = 3;

    /**
     * Shows the cart badge with the count when at least one item is in the cart, and hides it
     * (with the text "0") when the cart is empty.
     */
    public void updateCartIcon()
    {

        TextView cartButton = (TextView) findViewById(R.id.num_txt);
        if (cartButton != null) {
            int numberOfProductsInCart = numberOfProductsInCart();
            if (numberOfProductsInCart > 0) {
                cartButton.setText(String.valueOf(numberOfProductsInCart));
                cartButton.setVisibility(View.VISIBLE);
            } else {
                cartButton.setText("0");
                cartButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the animText badge from the centre of the tapped view to the cart badge. Deltas are
     * relative to animText's own window position: a view at x=100 and 40 wide, animText at x=300
     * and the cart at x=20 give fromX -180 and toX -280. Both badge views must exist, otherwise
     * nothing happens.
     */
    public void animateCartIcon( View v)
    {
        final TextView animText = (TextView) findViewById(R.id.animText);
        final TextView cartButton = (TextView) findViewById(R.id.num_txt);

        if (cartButton != null && animText != null) {

            //Get the relative coordinates of the choosen icon.
            int[] locationInWindowButton = new int[2];
            v.getLocationInWindow(locationInWindowButton);
            //Get the relative coordinates of the animation icon.
            int[] locationInWindowAnim = new int[2];
            animText.getLocationInWindow(locationInWindowAnim);
            //Get the relative coordinates of the master icon.
            int[] locationInWindowMaster = new int[2];
            cartButton.getLocationInWindow(locationInWindowMaster);

            // Create a new animation, the values of the animation are the relative coordinates of the two icons.
            final TranslateAnimation transAnimation = new TranslateAnimation(
                    locationInWindowButton[0] - locationInWindowAnim[0] + v.getWidth() / 2,
                    locationInWindowMaster[0] - locationInWindowAnim[0],
                    locationInWindowButton[1] - locationInWindowAnim[1] + v.getHeight() / 2,
                    locationInWindowMaster[1] - locationInWindowAnim[1]);
            //set the animation duration.
            transAnimation.setDuration(900);

            // Brought to the front so the badge is drawn above sibling views during the flight.
            animText.bringToFront();
            //set the animation on the animation icon.
            animText.startAnimation(transAnimation);
            // When the flight ends the badge is hidden, the cart count is refreshed and the
            // purchase pop-up opens.
            transAnimation.setAnimationListener(new Animation.AnimationListener() {
                //Before the animation starts, make the animation icon visible.
                @Override
                public void onAnimationStart(Animation animation) {
                    animText.setVisibility(View.VISIBLE);

                }
                // After the animation ends, make the animation icon invisible.
                @Override
                public void onAnimationEnd(Animation animation) {
                    animText.setVisibility(View.INVISIBLE);

                    // reset the cart text number.
                    updateCartIcon();
                    showPurchase();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
    /**
     * Grows a view from 0 to its measured height. At the last frame (interpolatedTime 1) the
     * height becomes WRAP_CONTENT, so the view can resize later instead of keeping a fixed pixel
     * height.
     */
    public void expand(final View v) {

        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to 0 and makes it GONE on the final frame. Its
     * height stays at the last value set, which expand overwrites with 0 anyway. For example, 200
     * px at density 2.0 takes 100 ms.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    final int CHAT_ACTIVITY_ID = 7;
    /**
     * Opening-reason codes 0, 1 and 2 for chat, personal zone and adding a meeting.
     */
    final int OpeningReasonChat = 0;
    final int OpeningReasonPersonalZone = 1;
    final int OpeningReasonAddMeeting = 2;

    //region Get Coupons from DB.
    public ArrayList<PTCouponObject> get_coupons_db(String bizID) {
        return get_coupons_db(bizID, "DESC");
    }

    /**
     * Rebuilds and returns the shared BizInfo.BizProperty.savedCouponObects list, so an earlier
     * returned reference changes too. orderByDir is put straight into the SQL and must be "ASC" or
     * "DESC". With no rows the cleared, empty list is returned.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String bizID, String orderByDir) {
        PTCouponObject oneCoupone;
        BizInfo.BizProperty.savedCouponObects.clear();
        db = new dbUtils(this);
        Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_coupons where cou_biz_id=%s order by cou_enddate %s", bizID, orderByDir));

        if (dt.getCount() == 0) {
            dt.close();
            return BizInfo.BizProperty.savedCouponObects;
        }

        for (dt.moveToFirst(); !(dt.isAfterLast()); dt.moveToNext()) {
            oneCoupone = new PTCouponObject();
                oneCoupone.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
                oneCoupone.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));
                oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
                oneCoupone.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));
                oneCoupone.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
                oneCoupone.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
                oneCoupone.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
                oneCoupone.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
                oneCoupone.setHours(dt.getString(dt.getColumnIndex("cou_hours")));
                oneCoupone.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));
                oneCoupone.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
                oneCoupone.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));
                oneCoupone.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
                oneCoupone.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));
                oneCoupone.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));
                oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
                oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                // Coupons read here always get item type 1.
                oneCoupone.setItem_type(1);
                oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));
                BizInfo.BizProperty.savedCouponObects.add(oneCoupone);
        }
        dt.close();

        return BizInfo.BizProperty.savedCouponObects;

    }
    //endregion

    public ViewGroup getMainLayout() {
        // Root container of the layout, the same view changeThemeMain colours as the theme
        // background.
        return (ViewGroup) findViewById(R.id.container_main);
    }

    /**
     * Registers this device as a customer only when no local row exists. When isAppetize is "1" a
     * guest name such as "Guest - " plus the first six characters of deviceID is used with email
     * "N/A". For a favourite business without both account and contacts permission, an explanation
     * is shown and both are requested with code 9, which continues in onRequestPermissionsResult.
     * Otherwise the name and email are read from the device.
     */
    public  void registerUser()
    {
        // check that the customer registered.
        if(!checkRegisteredCustomer()) {

            if (appHelpers.getSession("isAppetize", this).equals("1") ) {
               registerUserExecute(String.format("Guest - %s", userData.deviceID.substring(0, 6)), "N/A");
            } else {

                if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && BizInfo.BizProperty.get_in_favorites().equals("1")) {

                    new AlertDialog.Builder(this).setMessage("To make your experience nicer, we kindly ask to access your Name & Email from the account on your device. \n\nWe will not access any other info & will not use your email for anything else... \n\nPlease allow this permission when prompted.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    ActivityCompat.requestPermissions(extendLayouts.this,
                                            new String[]{
                                                    Manifest.permission.GET_ACCOUNTS,
                                                    Manifest.permission.READ_CONTACTS
                                            },
                                            MY_PERMISSIONS_ACCOUNT);

                                }
                            }).setCancelable(false).show();
                } else {

                    String userName = "";
                    String email = "N/A";
                    // A failed read leaves the defaults: an empty name and "N/A". The values are
                    // escaped because they are placed inside quoted SQL strings.
                    try {
                        userName = appHelpers.dbEscapeString(EmailFetcher.getName(this));
                        email = appHelpers.dbEscapeString(EmailFetcher.getEmailId(this));
                    } catch (Exception e) {
                    }


                    // An empty name falls back to a guest name, which needs deviceID to have at
                    // least six characters, since substring(0, 6) throws on a shorter string.
                    if (userName.isEmpty()) {
                        userName = String.format("Guest - %s", userData.deviceID.substring(0, 6));
                    }

                    if (email.isEmpty()) {
                        email = "N/A";
                    }

                    registerUserExecute(userName, email);
                }
            }
        }

    }

    /**
     * The local insert runs first and unconditionally, so checkRegisteredCustomer reports true
     * afterwards even if the server call fails. A favourite business outside isAppetize mode then
     * sends the name and email with type "registration" on a background thread, logging any
     * IOException.
     */
    private void registerUserExecute(final String userName, final String email) {
        // insert customer information to DB.
        db = new dbUtils(this);
        String SQLupdateString = String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_first_name,cust_email) values ('%s',%s,'%s','%s')", userData.deviceID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),userName,email);
        db.dbExecuteSQL(SQLupdateString);

        //registration to server registration
        if (!appHelpers.getSession("isAppetize", this).equals("1") && BizInfo.BizProperty.get_in_favorites().equals("1")) {
            new Thread(new Runnable() {
                public void run() {
                try {
                    HashMap < String, String > regFields = new HashMap < String, String > ();
                    regFields.put("cust_first_name", userName);
                    regFields.put("cust_email", email);
                    regFields.put("type", "registration");
                    appApi.set_customer(null, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID, regFields, extendLayouts.this);
                } catch (IOException e) {
                    if (e.getMessage() != null)
                    {
                        Log.e("error", e.getMessage());
                    }
                }}}).start();
                // registration end
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning pop-up re-enables the header. Result code 4, sent by btn_close_click, also
        // refreshes the cart badge.
        restoreHeader = true;
        if(resultCode == 4){
            updateCartIcon();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Case 9 is MY_PERMISSIONS_ACCOUNT, and only the first result (GET_ACCOUNTS) is
            // checked. When it is granted, registerUser runs again to read the account; when it is
            // denied or the request is cancelled, the device is registered as a guest with an
            // empty email.
            case 9: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerUser();
                } else {
                    registerUserExecute(String.format("Guest - %s", userData.deviceID.substring(0, 6)), "");
                }
                return;
            }
        }
    }

}
