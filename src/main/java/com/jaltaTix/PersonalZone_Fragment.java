/*
 * Renders a customer's personal area as a six-tab screen. While the "showCredentials" session
 * value is empty, it first lays a phone-verification overlay over the activity's main container.
 * The overlay's two-step check runs on background threads and reports back through mainHandler as
 * messages 2 and 3. fillPersonalZone builds the tabs, then either fetches data with
 * startPersonalZone or reuses responseData; message 1 stores each section of the reply locally and
 * calls fillData, which reloads the lists and renders every tab, home last. A background failure
 * posts message 0, which shows apiError.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBenefitObject;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Uses activity, db, mainLayout, credentials, credentialsStep, phone, apiError, responseValidation
 * and bundle values such as biz_id and modID from extendBaseFragment. Every cast of getActivity()
 * to extendLayouts assumes that is the host activity's type.
 */
public class PersonalZone_Fragment extends extendBaseFragment{
    /**
     * Built only in fillPersonalZone, so it stays null while the verification overlay is showing;
     * onResume checks for that. Tab indexes follow the order of the addTab calls: 0 home, 1
     * calendar, 2 coupons, 3 push, 4 orders, 5 benefits.
     */
    TabHost host;
    /**
     * Delivers background results to the main thread. Message codes are 0 for an error, 1 for
     * personal-zone data received, 2 for a phone number accepted by the server and 3 for a code
     * checked.
     */
    private final mainHandler handler = new mainHandler(this);
    myImageLoader imageLoader;
    /**
     * Raw server reply written by startPersonalZone. Nothing here clears it, so a later
     * fillPersonalZone on the same fragment instance renders from local data without sending a new
     * request.
     */
    JSONObject responseData = null;

    /**
     * Each list is replaced, not appended to, by its fill method. fillHome only reads these lists,
     * so it shows whatever the tab fill methods loaded last.
     */
    ArrayList <PTNotificationObject> responsePushMessagess = new ArrayList<>();
    ArrayList <PTOrderObject> responseOrders = new ArrayList<>();
    ArrayList <PTBenefitObject> responseBenefits = new ArrayList<>();
    ArrayList <PTCouponObject> responseCoupons = new ArrayList<>();
    ArrayList <PTMeetingObject> responseEvents = new ArrayList<>();
    /**
     * Positions returned by get_biz_modules_position for "17", "26" and "9". A value of -1
     * switches the matching tab to its missing-module layout and hides its show-all button.
     */
    int modulPositionCoupons, modulPositionMeetings, modulPositionShop;
    /**
     * Index of the last selected tab, written by the tab-change listener and reapplied in
     * onResume.
     */
    int lastTab = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, database helper and image loader are set here, before onCreateView,
        // because every view builder below uses them.
        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        fillBundele();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myContainer = container;
        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // machinery, and the tab host inside it exists from this point on.
        mainLayout = inflater.inflate(R.layout.frame_personal_zone, container, false);
        myInflater = inflater;
        // customerID is the key afterValidationCode uses when writing the verified phone number to
        // tbl_Customers.
        customerID = userData.deviceID;
        showNested(false);
        // The settings button belongs to the activity's layout, so it is looked up through
        // getActivity() rather than mainLayout.
        getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.VISIBLE);
        // An empty "showCredentials" means the overlay has been neither completed nor dismissed.
        // Not now, new visitor and a successful code all set it to "1", so after any of them the
        // tabs are built directly.
        if (appHelpers.getSession("showCredentials", getActivity()).equals("")) {
            ((extendLayouts) getActivity()).closePB();
            // The overlay is added to the activity's container_main, not to mainLayout, so it
            // covers the whole screen. If that container is not found, nothing is added and this
            // call does not fill the tabs.
            container_main = getActivity().findViewById(R.id.container_main);
            if (container_main != null) {
                // The activity's credentialsOpen flag is set true right after inflating and back
                // to false on every path that removes the overlay.
                credentials = inflater.inflate(R.layout.credentials, container, false);
                ((extendLayouts) getActivity()).credentialsOpen = true;
                LinearLayout appDetais = credentials.findViewById(R.id.appDetais);
                // PorterDuff SRC_IN keeps the background shape's alpha but replaces its colour
                // with theme colour 1, so the drawable's own colour does not show.
                appDetais.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), PorterDuff.Mode.SRC_IN);
                {
                    TextView textDetailsEvents = credentials.findViewById(R.id.textDetailsEvents);
                    textDetailsEvents.setText(appHelpers.getSession("menu_label_407", getActivity()));
                    textDetailsEvents.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                {
                    TextView textSentLabel = credentials.findViewById(R.id.textSentLabel);
                    textSentLabel.setText(appHelpers.getSession("menu_label_413", getActivity()));
                    textSentLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                // Declared final so the verify handler can put the entered number into this
                // step-two text.
                final TextView textSentToPhone = credentials.findViewById(R.id.textSentToPhone);
                {
                    textSentToPhone.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                {
                    TextView texTypePhoneLabel = credentials.findViewById(R.id.texTypePhoneLabel);
                    texTypePhoneLabel.setText(appHelpers.getSession("menu_label_408", getActivity()));
                    texTypePhoneLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                // The same EditText takes the phone number in step 1 and the code in step 2.
                // afterValidation and the resend handler clear it and swap its hint when switching
                // steps.
                final EditText editPhone = credentials.findViewById(R.id.editPhone);
                {
                    editPhone.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    editPhone.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                    // Step-one hint. afterValidation replaces it with six '#' characters, and the
                    // resend handler puts this one back.
                    editPhone.setHint("+XXXXXXXXXXXX");
                    editPhone.setHintTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33"));
                }
                {
                    TextView btn_not_now = credentials.findViewById(R.id.btn_not_now);
                    btn_not_now.setText(appHelpers.getSession("menu_label_409", getActivity()));
                    btn_not_now.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    // The button's background in the credentials layout must be a GradientDrawable
                    // shape, or this cast throws ClassCastException. The same holds for every
                    // other button recoloured this way in the file.
                    GradientDrawable searchBackground = (GradientDrawable) btn_not_now.getBackground();
                    searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                    // Not now records the dismissal so the overlay is skipped on later visits,
                    // removes the overlay and builds the tabs underneath.
                    btn_not_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appHelpers.setSession("showCredentials", "1", getActivity());
                            container_main.removeView(credentials);
                            ((extendLayouts) getActivity()).credentialsOpen = false;
                            // The tabs are built only when the overlay goes away, so host stays
                            // null until one of these exit handlers runs.
                            fillPersonalZone();
                        }
                    });
                }
                // Verify acts on credentialsStep: step 1 sends the phone number and step 2 sends
                // the code. The two ifs below are not else-if, yet one click runs only one of
                // them. credentialsStep changes later, when the handler processes message 2, not
                // inside this click.
                final TextView verifyButton = credentials.findViewById(R.id.verifyButton);
                {
                    verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                    verifyButton.setText(appHelpers.getSession("menu_label_410", getActivity()));
                    GradientDrawable searchBackground = (GradientDrawable) verifyButton.getBackground();
                    searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
                    verifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The keyboard is closed before the online check, so it is hidden
                            // whether or not a request is sent.
                            appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());
                            if (appHelpers.isOnline(activity)) {
                                if(credentialsStep ==1) {
                                    phone = editPhone.getText().toString();
                                    // The number is kept as tempPhoneNumber before it is checked.
                                    // afterValidationCode stores the phone field as
                                    // validPhoneNumber only once the code is accepted.
                                    appHelpers.setSession("tempPhoneNumber", phone, getActivity());
                                    textSentToPhone.setText(phone);
                                    // A number rejected by appHelpers.checkPhone only shows a
                                    // toast. The user stays in step 1 and no request is made.
                                    if (!appHelpers.checkPhone(phone)) {
                                        Toast.makeText(getActivity(), appHelpers.getSession("menu_label_254", getActivity()), Toast.LENGTH_LONG).show();
                                    } else {
                                        // The network call runs off the main thread. Success posts
                                        // message 2, which calls afterValidation to switch to the
                                        // code screen; any exception posts message 0 instead.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    appApi.validate_phone_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), phone, activity);
                                                    handler.sendEmptyMessage(2);
                                                } catch (Exception e) {
                                                    if(e.getMessage()!=null) Log.e("error", e.getMessage());
                                                    // apiError is set on the worker thread before
                                                    // message 0 is sent, so the handler finds the
                                                    // message text ready when it shows the error.
                                                    apiError = appHelpers.getSession("menu_label_85", activity);
                                                    handler.sendEmptyMessage(0);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                if(credentialsStep ==2){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // In step 2 the field holds the code the user
                                            // received, not the phone number.
                                            String code = editPhone.getText().toString();
                                            try {
                                                // Kept in a field because afterValidationCode reads
                                                // it later on the main thread. Only "1" triggers the
                                                // customer reload below, and afterValidationCode
                                                // treats "0" as a wrong code.
                                                responseValidation = appApi.validate_phone_code(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), code, activity);
                                                if(responseValidation.equals("1")){
                                                    // When the code is accepted, BizInfo is rebuilt and
                                                    // customer data from get_customers is passed to
                                                    // fillDataCustomers. All of this happens before
                                                    // message 3 is posted, so it finishes before
                                                    // afterValidationCode runs.
                                                    bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                                                    ArrayList<HashMap<String, Object>> responseLevel = appApi.get_customers(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "1", activity);
                                                    bi.fillDataCustomers(responseLevel, activity);
                                                }
                                                // Message 3 is posted whether the code was accepted
                                                // or not; afterValidationCode decides what to show
                                                // from responseValidation.
                                                handler.sendEmptyMessage(3);
                                            } catch (Exception e) {
                                                if(e.getMessage()!=null) Log.e("error", e.getMessage());
                                                apiError = appHelpers.getSession("menu_label_85", activity);
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                    }).start();

                                }
                            } else {
                                // Offline, an error is shown in the custom toast layout and the
                                // overlay stays on its current step.
                                appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_15", activity),"error");
                            }
                        }
                    });
                }
                {
                    TextView texNewVisitorLabel = credentials.findViewById(R.id.texNewVisitorLabel);
                    texNewVisitorLabel.setText(appHelpers.getSession("menu_label_411", getActivity()));
                    texNewVisitorLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                {
                    TextView texNewVisitor = credentials.findViewById(R.id.texNewVisitor);
                    texNewVisitor.setText(appHelpers.getSession("menu_label_412", getActivity()));
                    texNewVisitor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    // New visitor takes the same exit as Not now, then calls the activity's
                    // openRegistrationForm after the tabs have been built.
                    texNewVisitor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appHelpers.setSession("showCredentials", "1", getActivity());
                            container_main.removeView(credentials);
                            ((extendLayouts) getActivity()).credentialsOpen = false;
                            fillPersonalZone();
                            ((extendLayouts) getActivity()).openRegistrationForm();
                        }
                    });
                }
                {

                    TextView texResend = credentials.findViewById(R.id.texResend);
                    texResend.setText(appHelpers.getSession("menu_label_415", getActivity()));
                    texResend.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    // Resend has two roles. In step 2 it returns to the phone-number screen. In
                    // step 3, after afterValidationCode has relabelled it, it closes the overlay.
                    // In step 1 a click does nothing.
                    texResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(credentialsStep ==2) {
                                // Going back to step 1 shows the views afterValidation hid and
                                // hides the ones it showed. These two methods must be kept in step
                                // with each other.
                                credentialsStep =1;
                                credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);
                                credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);
                                credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                                credentials.findViewById(R.id.texResend).setVisibility(View.GONE);
                                ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(appHelpers.getSession("menu_label_408", getActivity()));
                                ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
                                ((EditText) credentials.findViewById(R.id.editPhone)).setHint("+XXXXXXXXXXXX");
                            }
                            // Step 3 is reached only after afterValidationCode has already set
                            // showCredentials to "1". Closing here therefore just removes the
                            // overlay and builds the tabs.
                            if(credentialsStep ==3) {
                                container_main.removeView(credentials);
                                ((extendLayouts) getActivity()).credentialsOpen = false;
                                fillPersonalZone();
                            }
                        }
                    });
                }
                // Added after every listener is wired. The tab host in mainLayout stays unbuilt
                // underneath until an exit handler calls fillPersonalZone.
                container_main.addView(credentials);
            }
        } else {
            // The overlay was already completed or dismissed, so the tabs are built straight away.
            fillPersonalZone();
        }
        // mainLayout is returned on both paths. With the overlay open, it holds an unbuilt tab
        // host until the overlay closes.
        return mainLayout;
    }
    /**
     * Builds the six tabs, paints them, sets the title and fills the content. setup() must run
     * before addTab because the TabHost was found by id. The order of the addTab calls fixes the
     * indexes used by every setCurrentTab call in this file.
     */
    private void fillPersonalZone(){
        host = mainLayout.findViewById(R.id.tabHost);
        host.setup();
        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        TabHost.TabSpec spec;
        spec = host.newTabSpec("home");
        spec.setContent(R.id.tabHome);
        // Each indicator stores its SVG file name as a tag so SetTabColors can reload the icon;
        // the tab label text comes from the session.
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_424",getActivity()),"mod31.svg"));
        host.addTab(spec);

        spec = host.newTabSpec("calendar");
        spec.setContent(R.id.tabCalendar);
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_275",getActivity()),"mod17.svg"));
        host.addTab(spec);

        spec = host.newTabSpec("cupon");
        spec.setContent(R.id.tabCupons);
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_114",getActivity()),"mod26.svg"));
        host.addTab(spec);

        spec = host.newTabSpec("push");
        spec.setContent(R.id.tabPush);
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_274",getActivity()),"mod23.svg"));
        host.addTab(spec);

        spec = host.newTabSpec("orders");
        spec.setContent(R.id.tabOrders);
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_277",getActivity()),"mod9.svg"));
        host.addTab(spec);

        spec = host.newTabSpec("benefits");
        spec.setContent(R.id.tabBenefits);
        spec.setIndicator(getTabIndicator(appHelpers.getSession("menu_label_379",getActivity()),"mod6.svg"));
        host.addTab(spec);

        // On every tab change, the new index is recorded for onResume and all indicators are
        // repainted, so only the selected tab is highlighted.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                SetTabColors();
            }
        });
        // The listener is registered after the tabs are added, so the initial selection is painted
        // by this direct call.
        SetTabColors();

        setMainLabel(biz_mod_mod_name);

        fillCustData(false);

        // A null responseData means no reply has been stored in this fragment, so the data is
        // requested. Otherwise the tabs are filled directly from local data.
        if (responseData == null) startPersonalZone();
        else fillData();
    }
    /**
     * Works in two passes. First every tab is dimmed to alpha 0.7, its indicator made transparent
     * and its icon reloaded in the header colour. Then only the current tab is raised to alpha 1
     * and given an indicator bar in theme colour 5. With tab 2 selected, tabs 0, 1, 3, 4 and 5
     * stay dimmed.
     */
    private void SetTabColors() {
        TextView tv;
        ImageView imageView;
        LinearLayout indicator;
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha(0.7f);
            indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(0);
            imageView = (ImageView) host.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            // The icon name was stored as the view's tag by getTabIndicator; this line depends on
            // that tag being set.
            String imgName = imageView.getTag().toString();
            // Loads "<themeUrl>/templates/<theme name>/<icon>" as an SVG, tinted with the header
            // colour at 50 by 50, with "theme/<theme name>" as the folder argument.
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), imgName), imgName, imageView, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
            imageView.setAlpha(0.7f);
        }
        tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1f);
        tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        // Only the current tab's indicator gets a colour; the loop above set every indicator to 0,
        // which is fully transparent.
        indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        imageView = (ImageView) host.getCurrentTabView().findViewById(R.id.imageView);
        imageView.setAlpha(1f);
    }
    /**
     * Inflates one tab header from tab_layout. Its button shape gets theme colour 3 passed through
     * darkerColor with factor 0.9, and the icon name is kept as a tag. myContainer supplies only
     * layout parameters because attachToRoot is false.
     */
    private View getTabIndicator(String title, String icon) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout, myContainer, false);
        ImageView iv = view.findViewById(R.id.imageView);
        LinearLayout baseButton = view.findViewById(R.id.baseButton);
        GradientDrawable searchBackground = (GradientDrawable) baseButton.getBackground();
        searchBackground.setColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.9f));
        iv.setTag(icon);
        TextView tv = view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    /**
     * When online, requests the personal-zone data with the last chat id for cust_id, the last
     * push id and the stored validPhoneNumber. The reply goes into responseData, and message 1
     * stores and renders it. When offline, fillData renders whatever is already stored locally.
     */
    public void startPersonalZone() {
        if (appHelpers.isOnline(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String lastChatID = ((extendLayouts) activity).bi.getLastChatId(cust_id);
                        String lastPushID = ((extendLayouts) activity).bi.getLastPushId();
                        String validPhone = appHelpers.getSession("validPhoneNumber", getActivity());
                        // responseData is written on the worker thread. The handler reads it only
                        // after message 1 arrives, which is posted after this assignment.
                        responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", lastChatID, lastPushID,validPhone,activity);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        if(e.getMessage()!=null) Log.e("error", e.getMessage());
                        apiError = appHelpers.getSession("menu_label_85", activity);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            fillData();
        }
    }

    /**
     * Renders every tab from locally loaded data, then calls closePB on the activity. fillHome
     * comes last because it reads the lists the other fill methods have just replaced; moved
     * earlier, it would render from the previous lists.
     */
    private void fillData() {
        fillCalendar();
        fillCupon();
        fillPush();
        fillBenefits();
        fillOrders();
        fillHome();
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Builds the home summary from the first element of each list, in this order: benefit, event,
     * coupon, up to three push messages, then order. Each section is skipped when its list is
     * empty. Each section's show-all link selects the matching tab index.
     */
    private void fillHome() {
        LinearLayout tabHomeContent = mainLayout.findViewById(R.id.tabHomeContent);
        if (responseBenefits.size() > 0) {
            // addBenefitView returns null unless the first benefit is a loyalty benefit with a
            // stored card, so the result is checked. The other builders always return a view.
            View vi = addBenefitView(null,0,true);
            if (vi != null) {
                tabHomeContent.addView(vi);
            }
        }
        if (responseEvents.size() > 0) {
            View vi = addCalendarView(null, 0, true);
            tabHomeContent.addView(vi);
        }
        if (responseCoupons.size() > 0) {
            View vi = addCouponView(null, 0, true);
            tabHomeContent.addView(vi);
        }
        if (responsePushMessagess.size() > 0) {
            // The push summary is assembled here and not by a builder. A shared card layout gets a
            // title, a show-all link to tab 3, and message rows added to its inner layout.
            View card = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_card), null);
            CardView card_view = card.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            // This local mainLayout shadows the fragment field. It is the card's inner container,
            // not the fragment's root view.
            LinearLayout mainLayout = card.findViewById(R.id.mainLayout);
            TextView txtEventLabel = card.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(appHelpers.getSession("menu_label_425",activity));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = card.findViewById(R.id.txtShowAll);
            txtShowAll.setText(appHelpers.getSession("menu_label_426",activity));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.setCurrentTab(3);
                }
            });

            // show at most the first three messages on the home tab
            for (int i = 0; responsePushMessagess.size()>=3? i < 3:i < responsePushMessagess.size(); i++) {
                // Rows are built with fromHome true and no parent, then added to the card. With
                // five messages the loop bound is 3, giving rows 0 to 2; with two messages it is
                // 2, giving rows 0 and 1.
                View vi = addPushView(null, i, true);
                mainLayout.addView(vi);
            }
            tabHomeContent.addView(card);
        }
        // Only the first order appears on home, with its products listed under the order card.
        if (responseOrders.size() > 0) {
            View vi = addOrderView(null, 0, true);
            LinearLayout productsWrapper = vi.findViewById(R.id.productsWrapper);
            LinearLayout productsWrapperScroll = vi.findViewById(R.id.productsWrapperScroll);
            HorizontalScrollView horizonScroll = vi.findViewById(R.id.horizonScroll);
            PTOrderObject obj = responseOrders.get(0);

            ArrayList<HashMap<String,String>> products = obj.getProducts();
            for ( int i = 0; i < products.size(); i++ ) {
                View productView;
                // More than two products use compact vertical items inside a horizontal scroll;
                // two or fewer use wide horizontal items in a plain row. With three products, all
                // three go into productsWrapperScroll; with two, both go into productsWrapper.
                if(products.size()>2) {
                    productView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_product_vertical), null);
                    LinearLayout vertLine = productView.findViewById(R.id.vertLine);
                    // The divider is hidden on the first vertical item, so dividers appear only
                    // between items.
                    if(i==0){
                        vertLine.setVisibility(View.GONE);
                    }
                    vertLine.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
                else{
                    productView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_product_hirizontal), null);
                }
                HashMap<String, String> prod = products.get(i);

                TextView dealTitle = productView.findViewById(R.id.dealTitle);
                dealTitle.setText(prod.get("tri_name"));
                dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                TextView totalUnitPrice = productView.findViewById(R.id.dealPrice);
                // The line total is quantity times unit price. Locale.ENGLISH keeps the decimal
                // separator a point, so quantity "2" and price "3.5" give "7.00" followed by the
                // order's currency. Both values must parse as floats, or parseFloat throws
                // NumberFormatException.
                totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s",(Float.parseFloat(prod.get("tri_quantity"))*Float.parseFloat(prod.get("tri_price"))),obj.getCurrency()));
                totalUnitPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                final ImageView productsImage = productView.findViewById(R.id.dealImage);
                // An icon given as a URL starting with "http" is tagged with that URL and loaded
                // directly. Any other value is treated as a name in the business image folder and
                // loaded at 111 by 75.
                if (prod.get("md_icon").startsWith("http")) {
                    productsImage.setTag(prod.get("md_icon"));
                    imageLoader.DisplayLiveFullImage(prod.get("md_icon"), activity, productsImage);
                }
                else {
                    imageLoader.DisplayImage(prod.get("md_icon"), activity, productsImage, String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),111, 75,true);
                }
                if(products.size()>2) {
                    productsWrapperScroll.addView(productView);
                }
                else{
                    productsWrapper.addView(productView);
                }
            }
            // Only the container that received the items is made visible; the other keeps the
            // visibility its layout gives it.
            if(products.size()>2) {
                horizonScroll.setVisibility(View.VISIBLE);
            }
            else{
                productsWrapper.setVisibility(View.VISIBLE);
            }
            tabHomeContent.addView(vi);
        }
    }

    /**
     * Loads events from BizInfo, sets the tab title, then picks one of three bodies. If
     * modulPositionMeetings is -1, a missing-module notice is shown. With no events, an empty
     * notice appears. Otherwise there is one card per event in tabCalendarContent.
     */
    private void fillCalendar() {
        LinearLayout tabCalendarContent = mainLayout.findViewById(R.id.tabCalendarContent);
        // get_events(true) replaces responseEvents, and fillHome later takes its event card from
        // this list.
        responseEvents = BizInfo.BizProperty.get_events(true);
        TextView tabCalendarLabel = mainLayout.findViewById(R.id.tabCalendarLabel);
        tabCalendarLabel.setText(appHelpers.getSession("menu_label_275",getActivity()));
        tabCalendarLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        modulPositionMeetings = BizInfo.BizProperty.get_biz_modules_position("17");

        final LinearLayout showAllWrapper = mainLayout.findViewById(R.id.showAllWrapper);
        TextView btn_show_all = mainLayout.findViewById(R.id.btn_show_all);
        btn_show_all.setText(appHelpers.getSession("menu_label_279",activity));
        btn_show_all.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // The show-all button and the missing-module notice both depend on modulPositionMeetings
        // being -1. When the position is found, the button calls openModule with that position and
        // "17".
        if(modulPositionMeetings == -1) {
            showAllWrapper.setVisibility(View.GONE);
        }
        else{
            showAllWrapper.setVisibility(View.VISIBLE);
            btn_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModule(modulPositionMeetings,"17");
                }
            });
        }
        if(modulPositionMeetings == -1) {
            // The notice replaces "#bizname#" in the session text with the business short name. It
            // also offers a button that calls appApi.ask_for_module.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_296", activity).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            final TextView notifyMissing = convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(appHelpers.getSession("menu_label_301",activity));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            // A click hides the button and swaps the text to another session label at once, before
            // the request runs. A failure of the background request is only logged, so the screen
            // looks the same either way.
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(appHelpers.getSession("menu_label_300", activity));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "17", custName, activity);
                            } catch (Exception e) {
                                if(e.getMessage()!=null) Log.e("error", e.getMessage());
                            }
                        }
                    }).start();

                }
            });
            tabCalendarContent.addView(convertView);
        }else if (responseEvents.size() == 0) {
            // With the position found but no events, the show-all button is relabelled and an
            // empty-state text is added.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all.setText(appHelpers.getSession("menu_label_292",activity));
            TextView textEmptyMessage = convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_281",activity));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabCalendarContent.addView(convertView);
        } else {
            // Each card is added by addCalendarView itself, because a non-null container is
            // passed.
            for (int position = 0; position < responseEvents.size(); position++) {
                addCalendarView(tabCalendarContent, position, false);
            }
        }
    }
    /**
     * Builds one card for responseEvents[position]. With fromHome true, it uses the home layout
     * with a title and a link to tab 1; otherwise the list layout. The card is appended only when
     * tabCalendarContent is non-null, and the view is always returned, so fillHome passes null and
     * adds it itself.
     */
    private View addCalendarView(LinearLayout tabCalendarContent, int position, boolean fromHome) {
        View vi;
        if(fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector_home), null);
            TextView txtEventLabel = vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(appHelpers.getSession("menu_label_421",activity));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtService = vi.findViewById(R.id.txtService);
            txtService.setText(String.format("%s:", appHelpers.getSession("menu_label_400", activity)));
            txtService.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(appHelpers.getSession("menu_label_422",activity));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.setCurrentTab(1);
                }
            });
        }
        else{
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector), null);
        }
        TextView txtDateFrom = vi.findViewById(R.id.txtDateFrom);
        TextView txtEventName = vi.findViewById(R.id.txtEventName);
        TextView txtWith = vi.findViewById(R.id.txtWith);
        TextView txtWithContent = vi.findViewById(R.id.txtWithContent);
        TextView txtFrom = vi.findViewById(R.id.txtFrom);
        TextView txtAddress = vi.findViewById(R.id.txtAddress);
        TextView txtAddressContent = vi.findViewById(R.id.txtAddressContent);
        TextView txtDateTo = vi.findViewById(R.id.txtDateTo);
        ImageView employeePic = vi.findViewById(R.id.employeePic);
        CardView card_view = vi.findViewById(R.id.card_view);

        final String with = appHelpers.getSession("menu_label_209", activity);
        txtWith.setText(String.format("%s:", with));
        txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        String content = responseEvents.get(position).getEmployeName().trim();
        txtWithContent.setText(content);
        txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        final String from = appHelpers.getSession("menu_label_210", activity);
        txtFrom.setText(String.format("%s:", from));
        txtFrom.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Start and end timestamps are strings, parsed with Long.valueOf and split into date and
        // time text by appHelpers.
        String dDate =  appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));
        String dTime =  appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));
        String dDateEnd =  appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));
        String dTimeEnd =  appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));
        // An event starting and ending on the same date fits on one line, such as "<date>, 10:00 -
        // 11:00", and the end line is hidden. Otherwise the first line reads "<date>, 10:00 -" and
        // the end line shows the end date and time.
        if(dDate.equals(dDateEnd)){
            dTime = String.format("%s - %s", dTime, dTimeEnd);
            txtDateTo.setVisibility(View.GONE);
        }
        else{
            dTime = String.format("%s -", dTime);
            txtDateTo.setVisibility(View.VISIBLE);
        }
        txtDateFrom.setText(String.format("%s, %s", dDate, dTime));
        txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtDateTo.setText(String.format("%s, %s", dDateEnd, dTimeEnd));
        txtDateTo.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        final String address = appHelpers.getSession("menu_label_86", activity);
        txtAddress.setText(String.format("%s:", address));
        txtAddress.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Every event card shows the business's full address from BizInfo, not an address stored
        // with the event.
        txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
        txtAddressContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        String elementHeader = responseEvents.get(position).getMeetingTypeName().trim();
        // Removes backslash escaping. The pattern \\' matches a backslash followed by a single
        // quote, so it\'s becomes it's; the second replace does the same for double quotes.
        elementHeader = elementHeader.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        txtEventName.setText(elementHeader);
        txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The employee picture is loaded at 100 by 100, with the avatar drawable as the last
        // argument. An exception from the loader is only logged, and the card is still returned.
        try {
            imageLoader.DisplayImage(responseEvents.get(position).getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),100, 100, R.drawable.avatar);
        } catch (Exception e) {
            if(e.getMessage()!=null) Log.e("error", e.getMessage());
        }
        if(tabCalendarContent != null) {
            tabCalendarContent.addView(vi);
        }
        return vi;
    }

    /**
     * Has the same three-way structure as fillCalendar, driven by modulPositionCoupons. Coupons
     * come from the activity's get_coupons_db for biz_id. The position decides between the missing
     * notice, the empty notice and one card per coupon.
     */
    private void fillCupon() {
        LinearLayout tabCuponContent = mainLayout.findViewById(R.id.tabCuponContent);
        responseCoupons = ((extendLayouts) getActivity()).get_coupons_db(biz_id, "");
        TextView tabCuponLabel = mainLayout.findViewById(R.id.tabCuponLabel);
        tabCuponLabel.setText(appHelpers.getSession("menu_label_114",getActivity()));
        tabCuponLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        modulPositionCoupons = BizInfo.BizProperty.get_biz_modules_position("26");
        final LinearLayout showAllCuponWrapper = mainLayout.findViewById(R.id.showAllCuponWrapper);
        TextView btn_show_all_Cupon = mainLayout.findViewById(R.id.btn_show_all_Cupon);
        btn_show_all_Cupon.setText(appHelpers.getSession("menu_label_279",activity));
        btn_show_all_Cupon.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all_Cupon.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        if(modulPositionCoupons == -1) {
            showAllCuponWrapper.setVisibility(View.GONE);
        }
        else{
            showAllCuponWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Cupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModule(modulPositionCoupons,"26");
                }
            });
        }
        if(modulPositionCoupons == -1) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_297", activity).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            final TextView notifyMissing = convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(appHelpers.getSession("menu_label_301",activity));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all_Cupon.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(appHelpers.getSession("menu_label_300", activity));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "26", custName, activity);
                            } catch (Exception e) {
                                if(e.getMessage()!=null) Log.e("error", e.getMessage());
                            }
                        }
                    }).start();

                }
            });
            tabCuponContent.addView(convertView);
        }else if (responseCoupons.size() == 0) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all_Cupon.setText(appHelpers.getSession("menu_label_293",activity));
            TextView textEmptyMessage = convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_282",activity));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabCuponContent.addView(convertView);
        } else {
            ((extendLayouts) getActivity()).workingOnLocal = 1;
            // The activity's workingOnLocal is set to 1 just before this loop, and only when there
            // are coupons. It is separate from the fragment's own workingOnLocal, which coupon
            // clicks put in the bundle.
            for (int position = 0; position < responseCoupons.size(); position++) {
                addCouponView(tabCuponContent, position, false);
            }
        }
    }
    /**
     * Builds one card for responseCoupons[position]. fromHome picks the home layout, with a title
     * and a link to tab 2. The card is appended only to a non-null container, and the view is
     * always returned. The click handler reads the list at the captured position when clicked.
     */
    private View addCouponView(LinearLayout tabCuponContent, final int position, boolean fromHome) {
        View vi;
        if(fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon_home), null);
            CardView card_view = vi.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtEventLabel = vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(appHelpers.getSession("menu_label_423",activity));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(appHelpers.getSession("menu_label_114",activity));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.setCurrentTab(2);
                }
            });

        }else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon), null);
        }
        TextView cuponType = vi.findViewById(R.id.cuponType);
        TextView cuponClaimed = vi.findViewById(R.id.cuponClaimed);
        TextView cuponHeader = vi.findViewById(R.id.cuponHeader);
        TextView btn_ok = vi.findViewById(R.id.btn_ok);
        final ImageView cuponImage = vi.findViewById(R.id.cuponImage);
        RelativeLayout mainLayout = vi.findViewById(R.id.mainLayout);
        cuponType.setText(String.format("%s", responseCoupons.get(position).getType().trim()));
        cuponClaimed.setText(appHelpers.getSession("menu_label_116",activity));
        cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
        cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        cuponType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The type badge is hidden when the trimmed type is empty; the format call only turns the
        // value into a string.
        if(String.format("%s", responseCoupons.get(position).getType().trim()).equals("")){
            cuponType.setVisibility(View.GONE);
        }
        else{
            cuponType.setVisibility(View.VISIBLE);
        }
        // imgURL comes from returnImageURL, given "<talnonorUrl>/bizImages/<image name>" and a
        // "cup_" name; only its last path segment is used below.
        String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(position).getCouponImageName().trim()),String.format("cup_%s", responseCoupons.get(position).getCouponImageName().trim()));
        final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        // The cache name joins "cup_", the original theme name and the last path segment of
        // imgURL. For theme t1 and ".../bizImages/a.png" it is "cup_t1_a.png". With no slash,
        // lastIndexOf gives -1, so the whole string is used.
        final String fileName = String.format("cup_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
        // If a file with this name exists in the business folder, it is shown at 300 by 188 and a
        // load exception is ignored. Otherwise the source is fetched on a background thread.
        // appHelpers.draw then receives the bitmap, the same folder and name, and the coupon mask.
        if(imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))){
            try {
                cuponImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));

            } catch (Exception e) {

            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(position).getCouponImageName().trim()), responseCoupons.get(position).getCouponImageName().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                    // appHelpers.draw and setImageBitmap are posted to the UI thread because views
                    // may only be changed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cuponImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.coupon_mask_full, getActivity()));
                        }
                    });
                }
            }).start();
        }
        // The position is also stored as a tag on the clickable layout; the click handler uses the
        // captured final position.
        mainLayout.setTag(position);

        btn_ok.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        btn_ok.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // A price of exactly "0" shows a session label instead of an amount. Any other value is
        // shown followed by the business currency, so "10" becomes "10" plus the currency.
        if(responseCoupons.get(position).getPrice().equals("0")){
            btn_ok.setText(appHelpers.getSession("menu_label_270", activity));
        }
        else{
            btn_ok.setText(String.format("%s %s", responseCoupons.get(position).getPrice(), BizInfo.BizProperty.get_ess_currency()));
        }
        // The bundle sets ms_view_type to "Coupons_Info" and carries the coupon object as a
        // serializable, with the unescaped header as the title, for the activity's changeFragment.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", responseCoupons.get(position).getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Coupons_Info");
                bundle.putInt("workingOnLocal", workingOnLocal);
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                bundle.putSerializable("coupon_data", responseCoupons.get(position));
                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        });
        if(tabCuponContent != null) {
            tabCuponContent.addView(vi);
        }
        return vi;
    }

    /**
     * Loads push messages from BizInfo and fills the push tab. Unlike the other tabs there is no
     * module-position check. The show-all button appears whenever there is at least one message
     * and calls openModule with 0 and "29".
     */
    private void fillPush() {
        LinearLayout tabPushContent = mainLayout.findViewById(R.id.tabPushContent);
        responsePushMessagess = BizInfo.BizProperty.get_push_messages(5);
        TextView tabPushLabel = mainLayout.findViewById(R.id.tabPushLabel);
        tabPushLabel.setText(appHelpers.getSession("menu_label_274",getActivity()));
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        final LinearLayout showAllPushWrapper = mainLayout.findViewById(R.id.showAllPushWrapper);
        TextView btn_show_all_Push = mainLayout.findViewById(R.id.btn_show_all_Push);
        btn_show_all_Push.setText(appHelpers.getSession("menu_label_279",activity));
        btn_show_all_Push.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all_Push.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        if(responsePushMessagess.size() == 0) {
            showAllPushWrapper.setVisibility(View.GONE);
        }
        else{
            showAllPushWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModule(0,"29");
                }
            });
        }

        if (responsePushMessagess.size() == 0) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = convertView.findViewById(R.id.textEmptyMessage);
            // The empty-state text has "#bizname#" replaced by the business short name.
            textEmptyMessage.setText(appHelpers.getSession("menu_label_280",activity).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabPushContent.addView(convertView);
        } else {
            for (int position = 0; position < responsePushMessagess.size(); position++) {
                addPushView(tabPushContent, position, false);
            }
        }
    }
    /**
     * Builds one push row. The home and list layouts do not contain the same views, so card_view
     * and btn_details are null-checked. The row is appended only to a non-null container, and the
     * view is always returned.
     */
    private View addPushView(LinearLayout tabPushContent, final int position, boolean fromHome) {
        View vi;
        if(fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_home), null);
        }else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_layout), null);
        }
        TextView txtTime = vi.findViewById(R.id.txtTime);
        TextView txtMess = vi.findViewById(R.id.txtMess);
        TextView btn_details = vi.findViewById(R.id.btn_details);
        CardView card_view = vi.findViewById(R.id.card_view);
        if(card_view != null) {
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            // A tap passes a bundle with the header, HTML content and message to changeFragment.
            // push_in_server becomes "1" or "0", and push_id becomes a string.
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Label", responsePushMessagess.get(position).getHeader());
                    bundle.putString("Layout", "push");
                    bundle.putString("ms_view_type", "Push_info");
                    bundle.putString("modID", modID);
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_397", getActivity()));
                    bundle.putString("html", responsePushMessagess.get(position).getContentHTML());
                    bundle.putString("push_message", responsePushMessagess.get(position).getMessage());
                    bundle.putString("push_in_server", String.format("%s", responsePushMessagess.get(position).isPushInServer() == true ? 1 : 0));
                    bundle.putString("push_id", String.format("%s", responsePushMessagess.get(position).getPushId()));
                    ((extendLayouts) getActivity()).changeFragment(bundle, true,R.anim.slide_in_left_animation,R.anim.slide_in_left_animation,false);
                }
            });
        }
        if( btn_details !=null) {
            btn_details.setText(appHelpers.getSession("menu_label_397", activity));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        // The send time is parsed as UTC "yyyy-MM-dd HH:mm:ss" and formatted in the device's
        // default time zone. Country "1" gets "MM/dd/yyyy hh:mm a", with a 12-hour clock; every
        // other country gets "dd/MM/yyyy HH:mm".
        if (responsePushMessagess.get(position).getSendTime() != null) {
            String elementDescription = responsePushMessagess.get(position).getSendTime().trim();
            Date mDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat df;
            DateFormat tf;
            if (userData.country.equals("1")) {
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            else {
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            txtTime.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
            txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        if (responsePushMessagess.get(position).getMessage() != null) {
            // Escaped quotes are removed the same way as in coupon headers before the message is
            // displayed.
            String elementDescription = responsePushMessagess.get(position).getMessage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtMess.setText(elementDescription);
            txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        if(tabPushContent != null) {
            tabPushContent.addView(vi);
        }
        return vi;
    }

    /**
     * Loads benefits from BizInfo and passes each one to addBenefitView, which renders loyalty
     * benefits only. With no benefits, the missing-module layout is reused with its request area
     * hidden, so only the text shows.
     */
    private void fillBenefits() {
        LinearLayout tabBenefitsContent = mainLayout.findViewById(R.id.tabBenefitsContent);

        TextView tabPushLabel = mainLayout.findViewById(R.id.tabBenefitsLabel);
        tabPushLabel.setText(appHelpers.getSession("menu_label_379",getActivity()));
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        responseBenefits = BizInfo.BizProperty.get_benefits();
        if(responseBenefits.size() >0){
            for (int i = 0; i < responseBenefits.size(); i++) {
                addBenefitView(tabBenefitsContent, i, false);
            }
        }
        else{
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_377",activity));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            LinearLayout missingWrapper = convertView.findViewById(R.id.missingWrapper);
            missingWrapper.setVisibility(View.GONE);
            tabBenefitsContent.addView(convertView);
        }
    }
    /**
     * Returns null unless responseBenefits[i] has type "loyalty" and get_loyaltys_db finds at
     * least one card for its benefit id; only the first card is used. The home variant adds a
     * title, stamp icon, date and a link to tab 5; the list variant uses the plain card layout.
     */
    private View addBenefitView(LinearLayout tabBenefitsContent, int i,boolean fromHome) {
        View vi = null;

        switch (responseBenefits.get(i).getType()) {
            case "loyalty": {
                ArrayList<PTLoyaltyObject> responseCards = BizInfo.get_loyaltys_db(String.valueOf(responseBenefits.get(i).getBenefitID()), getActivity());
                if (responseCards.size() > 0) {
                    final PTLoyaltyObject card = responseCards.get(0);
                    if(fromHome) {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);

                        CardView card_view = vi.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                        TextView txtEventLabel = vi.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(appHelpers.getSession("menu_label_433",activity));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        TextView txtShowAll = vi.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(appHelpers.getSession("menu_label_379",activity));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        TextView benefitType = vi.findViewById(R.id.benefitType);
                        benefitType.setText(appHelpers.getSession("menu_label_430",activity));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        TextView subType = vi.findViewById(R.id.subType);
                        subType.setText(appHelpers.getSession("menu_label_431",activity));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        TextView redeam = vi.findViewById(R.id.redeam);
                        redeam.setText(appHelpers.getSession("menu_label_432",activity));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                        ImageView loImageStamp = vi.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", loImageStamp, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);

                        TextView subDate = vi.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        // The benefit date is parsed as UTC and shown as a date only: month first
                        // for country "1", day first otherwise.
                        String benDate = card.getBenefit_date();
                        Date mDate = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            mDate = sdf.parse(benDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat df;
                        if (userData.country.equals("1")) {
                            df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        } else {
                            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        }
                        subDate.setText(String.format("%s", df.format(mDate)));

                        ImageView loImage = vi.findViewById(R.id.loImage);
                        // The home card's image is loaded at 250 by 157 from the business image
                        // folder.
                        imageLoader.DisplayImage(card.getImage(), activity, loImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);
                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                host.setCurrentTab(5);
                            }
                        });
                    }
                    else{
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }

                    String cardType;
                    // With stamp number 10 and reward number 2, "plus" gives "10 + 2" and
                    // "discount" gives "10 + 2%", since %% prints one percent sign. "gift" gives
                    // "10 + " and shows the prize icon; any other type leaves the text empty.
                    // Progress below reads stamps over stamp number, such as "3/10", then a label.
                    switch (card.getProgram_type()) {
                        case "plus":
                            cardType = String.format("%s + %s", card.getStamp_number(), card.getReward_number());
                            break;
                        case "discount":
                            cardType = String.format("%s + %s%%", card.getStamp_number(), card.getReward_number());
                            break;
                        case "gift":
                            cardType = String.format("%s + ", card.getStamp_number());
                            vi.findViewById(R.id.presentIcon).setVisibility(View.VISIBLE);
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", ((ImageView) vi.findViewById(R.id.presentIcon)), String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36);
                            break;
                        default:
                            cardType = "";
                            break;
                    }
                    ((TextView) vi.findViewById(R.id.cardType)).setText(cardType);
                    ((TextView) vi.findViewById(R.id.cardClaimed)).setText(String.format("%s/%s %s", card.getStamps(), card.getStamp_number(), appHelpers.getSession("menu_label_386", activity)));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    ((TextView) vi.findViewById(R.id.cardType)).setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                    // The badge's wrapper, not the text view, gets theme colour 3 as its
                    // background.
                    vi.findViewById(R.id.cardTypeWrapper).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    ((TextView) vi.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // Cache naming follows the coupon images but with a "card_" prefix, so a
                    // coupon and a card built from the same source image use different file names.
                    String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), String.format("cup_%s", card.getImage().trim()));
                    final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
                    final ImageView cardImage = vi.findViewById(R.id.cardImage);
                    final String fileName = String.format("card_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
                    if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));

                        } catch (Exception e) {

                        }
                    } else {
                        // After the download, the thread sleeps 500 ms before posting to the UI
                        // thread. Drawing is skipped when the bitmap is null. Otherwise
                        // appHelpers.draw gets the loyalty mask with the same folder and cache
                        // name.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), card.getImage().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {

                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(original != null) {
                                            cardImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    // The whole card is clickable. It sends the card object with layout "coupon"
                    // and ms_view_type "Loyalty_Info" to the activity's changeFragment.
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Label", card.getHeader().trim());
                            bundle.putString("Layout", "coupon");
                            bundle.putString("ms_view_type", "Loyalty_Info");
                            bundle.putInt("workingOnLocal", workingOnLocal);
                            bundle.putString("modID", modID);
                            bundle.putString("biz_id", biz_id);
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("biz_mod_mod_name",card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            bundle.putSerializable("card_data", card);
                            ((extendLayouts) getActivity()).changeFragment(bundle);
                        }
                    });
                    // The list variant is appended here; the home variant goes back to fillHome,
                    // which passes a null container.
                    if (tabBenefitsContent != null) {
                        tabBenefitsContent.addView(vi);
                    }
                }
                break;
            }
        }
        return vi;
    }

    /**
     * Has the same three-way structure as fillCalendar, driven by modulPositionShop. Orders come
     * from BizInfo.BizProperty.get_orders. The position decides between the missing notice, the
     * empty notice and one card per order.
     */
    private void fillOrders() {
        LinearLayout tabOrdersContent = mainLayout.findViewById(R.id.tabOrdersContent);
        responseOrders = BizInfo.BizProperty.get_orders("");
        TextView tabOrderLabel = mainLayout.findViewById(R.id.tabOrdersLabel);
        tabOrderLabel.setText(appHelpers.getSession("menu_label_277",getActivity()));
        tabOrderLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        modulPositionShop = BizInfo.BizProperty.get_biz_modules_position("9");

        final LinearLayout showAllShopWrapper = mainLayout.findViewById(R.id.showAllShopWrapper);
        TextView btn_show_all_Shop = mainLayout.findViewById(R.id.btn_show_all_Shop);
        btn_show_all_Shop.setText(appHelpers.getSession("menu_label_383",activity));
        btn_show_all_Shop.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all_Shop.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        if(modulPositionShop == -1) {
            showAllShopWrapper.setVisibility(View.GONE);
        }
        else{
            showAllShopWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModule(modulPositionShop,"9");
                }
            });
        }
        if(modulPositionShop == -1) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_298", activity).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            final TextView notifyMissing = convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(appHelpers.getSession("menu_label_301",activity));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all_Shop.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(appHelpers.getSession("menu_label_300", activity));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "9", custName, activity);
                            } catch (Exception e) {
                                if(e.getMessage()!=null) Log.e("error", e.getMessage());
                            }
                        }
                    }).start();

                }
            });
            tabOrdersContent.addView(convertView);
        }else if (responseOrders.size() == 0) {
            // With the position found but no orders, the show-all button gets a different label
            // and an empty-state text is added.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all_Shop.setText(appHelpers.getSession("menu_label_294",activity));
            TextView textEmptyMessage = convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(appHelpers.getSession("menu_label_376",activity));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabOrdersContent.addView(convertView);
        } else {
            for (int position = 0; position < responseOrders.size(); position++) {
                addOrderView(tabOrdersContent, position, false);
            }
        }
    }
    /**
     * Builds one card for responseOrders[position]. The home variant adds a title, a show-all link
     * to tab 4 and two dashed separators, and uses a different status label. Both variants then
     * fill the date, long id, total with currency and status name, and append to a non-null
     * container.
     */
    private View addOrderView(LinearLayout tabOrdersContent, final int position, boolean fromHome) {
        View vi;
        TextView txtStatusLabel;
        if(fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_home), null);
            TextView txtEventLabel = vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(appHelpers.getSession("menu_label_427",activity));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(appHelpers.getSession("menu_label_429",activity));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtStatusLabel = vi.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", appHelpers.getSession("menu_label_428", getActivity())));

            ImageView dash1 = vi.findViewById(R.id.dash1);
            GradientDrawable dash_back = (GradientDrawable) dash1.getBackground();
            // GradientDrawable.setStroke draws a 3 px dashed border in the translucent text
            // colour, with 25 px dashes and 25 px gaps. The image's background must be a
            // GradientDrawable.
            dash_back.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            ImageView dash2 = vi.findViewById(R.id.dash2);
            GradientDrawable dash_back1 = (GradientDrawable) dash2.getBackground();
            dash_back1.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.setCurrentTab(4);
                }
            });

        }
        else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_layout), null);
            txtStatusLabel = vi.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", appHelpers.getSession("menu_label_360", getActivity())));
        }
        TextView txtTime = vi.findViewById(R.id.txtDate);
        TextView txtDateLabel  = vi.findViewById(R.id.txtDateLabel);
        TextView txtID = vi.findViewById(R.id.txtID);
        TextView txtIDLabel  = vi.findViewById(R.id.txtIDLabel);
        TextView txtTotal = vi.findViewById(R.id.txtTotal);
        TextView txtTotalLabel  = vi.findViewById(R.id.txtTotalLabel);
        TextView txtStatus = vi.findViewById(R.id.txtStatus);

        TextView btn_details = vi.findViewById(R.id.btn_details);
        CardView card_view = vi.findViewById(R.id.card_view);
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // A tap sends the order object to changeFragment. Its title is a session label followed by
        // the long order id.
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "");
                bundle.putString("Layout", "order");
                bundle.putString("ms_view_type", "Order_info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", String.format("%s %s", appHelpers.getSession("menu_label_375",activity),responseOrders.get(position).getOrderLongID()));
                bundle.putSerializable("order_data", responseOrders.get(position));
                ((extendLayouts) getActivity()).changeFragment(bundle, true);
            }
        });
        btn_details.setText(appHelpers.getSession("menu_label_397",activity));
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // The order date is parsed as UTC and shown in the device's time zone, using the same
        // country rule as push messages.
        if (responseOrders.get(position).getOrderDate() != null) {
            String elementDescription = responseOrders.get(position).getOrderDate().trim();
            Date mDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat df;
            DateFormat tf;
            if (userData.country.equals("1")) {
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            else {
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            txtTime.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
            txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        txtDateLabel.setText(String.format("%s: ", appHelpers.getSession("menu_label_358", getActivity())));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtID.setText(responseOrders.get(position).getOrderLongID());
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtIDLabel.setText(String.format("%s: ", appHelpers.getSession("menu_label_359", getActivity())));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The total is shown as stored, followed by the order's currency, with no number
        // formatting.
        txtTotal.setText(String.format("%s %s", responseOrders.get(position).getTotal(), responseOrders.get(position).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtTotalLabel.setText(String.format("%s: ", appHelpers.getSession("menu_label_243", getActivity())));
        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtStatus.setText(responseOrders.get(position).getOrderStatusName());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if(tabOrdersContent != null) {
            tabOrdersContent.addView(vi);
        }
        return vi;
    }

    /**
     * Runs from message 2 once the server accepts the phone number. Moves to step 2: hides the
     * intro and new-customer sections, shows the step-two section and resend link, and turns the
     * input into a code field. The resend handler undoes exactly these changes.
     */
    public void afterValidation() {
        credentialsStep =2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        credentials.findViewById(R.id.texResend).setVisibility(View.VISIBLE);
        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(appHelpers.getSession("menu_label_414", getActivity()));
        ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
        ((EditText) credentials.findViewById(R.id.editPhone)).setHint("######");
    }
    /**
     * Runs from message 3. A "0" reply keeps step 2 and shows a toast. Any other reply marks the
     * overlay done and saves phone as validPhoneNumber, then writes it to the customer's row in
     * tbl_Customers. It also reads the first name and shows the done view, whose button is the
     * relabelled resend link.
     */
    public void afterValidationCode() {
        if(responseValidation.equals("0")){
            Toast.makeText(getActivity(), appHelpers.getSession("menu_label_420", getActivity()), Toast.LENGTH_LONG).show();
        }
        else{
            appHelpers.setSession("showCredentials", "1", getActivity());
            appHelpers.setSession("validPhoneNumber", phone, getActivity());
            // customerID is normally set in onCreateView; this fallback keys the update to the
            // device id if it is still null.
            if(customerID==null) customerID = userData.deviceID;
            // the phone number comes from user input, so quotes are escaped for the SQL literal
            String safePhone = phone == null ? null : phone.replace("'", "''");
            // The row is matched on customer id and business id. The business id is inserted
            // unquoted, so it is expected to be numeric.
            String SQLupdateString = String.format("update tbl_Customers set cust_phone1='%s' where cust_id='%s' and cust_biz_id=%s", safePhone, customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            db.dbExecuteSQL(SQLupdateString);
            // The name lookup uses userData.deviceID rather than customerID. Both hold the same
            // value unless customerID has been changed elsewhere.
            String cust_name = db.dbGetString(String.format("select cust_first_name from tbl_customers where cust_id='%s' and cust_biz_id=%s", userData.deviceID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
            // Step 3 gives the resend link its closing role, and the done view's greeting includes
            // the name read above.
            credentialsStep =3;
            ((TextView) credentials.findViewById(R.id.texResend)).setText(appHelpers.getSession("menu_label_175",getActivity()));
            credentials.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
            credentials.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);
            ((TextView) credentials.findViewById(R.id.textDoneName)).setText(String.format("%s %s!",appHelpers.getSession("menu_label_416", getActivity()),cust_name));
            ((TextView) credentials.findViewById(R.id.textDoneDetails)).setText(appHelpers.getSession("menu_label_417", getActivity()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab 0 is already current after building, so only a different tab is restored. host is
        // null while the overlay covers an unbuilt tab host.
        if(lastTab !=0 && host!= null) {
            host.setCurrentTab(lastTab);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A static nested handler that holds the fragment only through a WeakReference, so queued
     * messages do not keep it reachable. A message arriving after the fragment is collected or
     * detached from its activity is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<PersonalZone_Fragment> myClassWeakReference;
        /**
         * Checks a JSON value before it goes unquoted into SQL. Null or JSONObject.NULL yields the
         * literal null. Otherwise the trimmed text must be an optional minus, digits and an
         * optional decimal part: " 42 " gives "42" and "-3.5" passes, while "1e5" throws
         * JSONException. The meetings catch block then skips the remaining rows and the cleanup.
         */
        private static String sqlNumber(Object value) throws JSONException {
            if (value == null || value == JSONObject.NULL) return "null";
            String text = value.toString().trim();
            if (!text.matches("-?\\d+(\\.\\d+)?")) {
                throw new JSONException("Expected a number: " + text);
            }
            return text;
        }
        public mainHandler(PersonalZone_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<PersonalZone_Fragment>(myClassInstance);
        }
        @Override
        public void handleMessage(Message msg) {
            PersonalZone_Fragment myClass = myClassWeakReference.get();
            // A non-null getActivity() means the fragment is still attached; every branch needs
            // this for its activity casts and session lookups.
            if (myClass != null && myClass.getActivity() != null) {
                //Controll errors
                if (msg.what == 0) {
                    // Error path: shows apiError in the toast layout, then calls closePB and
                    // globalGoBack(true) on the activity. It is shared by the fetch and both
                    // verification steps.
                    appHelpers.mess(myClass.activity,(ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts)myClass.getActivity()).closePB();
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }
                //store personal zone data
                if (msg.what == 1) {
                    //fill Push
                    try {
                        // Each section is parsed in its own try block, so bad or missing data in
                        // one section is printed and skipped. The other sections and the final
                        // fillData still run.
                        if (!myClass.responseData.getString("push").equals("")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("push"));
                            // Push data is a JSON object string whose "featured" array goes to
                            // fillDataPush on the activity's bi.
                            JSONArray jsChatList = jsMain.getJSONArray("featured");
                            ((extendLayouts)myClass.getActivity()).bi.fillDataPush(jsChatList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //fill Benefits
                    try {
                        if (!myClass.responseData.getString("benefits").equals("")) {
                            // Benefits arrive as a JSON array string and are passed whole to
                            // fillDataBenefits.
                            JSONArray jsMain = new JSONArray(myClass.responseData.getString("benefits"));
                            ((extendLayouts)myClass.getActivity()).bi.fillDataBenefits(jsMain, myClass.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //fill Messages
                    try {
                        // Only each row's chat_data array is kept. A row without one is stored
                        // with null rather than dropped, so chatList keeps one entry per row.
                        if (!myClass.responseData.getString("messages").equals("")) {
                            ArrayList <HashMap<String, Object>>chatList = new ArrayList<HashMap<String, Object>>();
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("messages"));
                            JSONArray jsChatList = jsMain.getJSONArray("rows");
                            for(int i =0; i < jsChatList.length(); i++) {
                                JSONObject jsOneChat = jsChatList.getJSONObject(i);
                                HashMap<String, Object> oneChat = new HashMap<String, Object>();
                                try {
                                    oneChat.put("chat_data", jsOneChat.getJSONArray("chat_data"));
                                } catch (JSONException e) {
                                    oneChat.put("chat_data", null);
                                }
                                chatList.add(oneChat);
                            }
                            ((extendLayouts)myClass.getActivity()).bi.fillDataChat(chatList, myClass.activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Events
                    try {
                        // Meetings are skipped when the field is "0". Otherwise each featured
                        // meeting is upserted into tbl_events with insert or replace, keyed by
                        // meet_id.
                        if (!myClass.responseData.getString("meetings").equals("0")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("meetings"));
                            JSONArray jsMeetingsList = jsMain.getJSONArray("featured");
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < jsMeetingsList.length(); i++) {
                                JSONObject oneBizObject = jsMeetingsList.getJSONObject(i);
                                // All keys of the meeting object are copied into a map so the
                                // columns below can read fields by name.
                                Iterator<String> x = oneBizObject.keys();
                                HashMap<String, Object> oneBiz = new HashMap<String, Object>();
                                while (x.hasNext()) {
                                    String key = (String) x.next();
                                    oneBiz.put(key, oneBizObject.get(key));
                                }
                                // The meeting id is checked as a number and collected for the
                                // cleanup delete after the loop.
                                String meetId = sqlNumber(oneBiz.get("meet_id"));
                                list.add(meetId);
                                // Numeric columns go in through sqlNumber unquoted. Text columns
                                // are quoted with every single quote doubled, so it's is written
                                // as it''s. Both timestamps are stored as quoted text.
                                String SQLupdateString = String.format("insert or replace into tbl_events (meet_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')", meetId, myClass.biz_id, sqlNumber(oneBiz.get("meet_emp_id")), oneBiz.get("meet_emp_name").toString().replace("'", "''"), sqlNumber(oneBiz.get("meet_type_id")), oneBiz.get("meet_type_name").toString().replace("'", "''"), String.valueOf(oneBiz.get("meet_start_timestamp")).replace("'", "''"), String.valueOf(oneBiz.get("meet_end_timestamp")).replace("'", "''"), oneBiz.get("meet_cust_name").toString().replace("'", "''"), oneBiz.get("meet_emp_pic").toString().replace("'", "''"));
                                myClass.db.dbExecuteSQL(SQLupdateString);
                            }
                            // Deletes this business's rows whose meet_id was not received; ids 5
                            // and 7 give "not in (5,7)". An empty featured array skips the delete
                            // and leaves existing rows in place.
                            if(list.size() > 0) {
                                String existingIDs = appHelpers.join(list,",");
                                myClass.db.dbExecuteSQL(String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s",existingIDs, myClass.biz_id));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Coupons
                    try {
                        // The first element's recordID of "0" means there is nothing to update. An
                        // empty array makes getJSONObject(0) throw, which skips this section.
                        JSONArray jsCouponsList = new JSONArray(myClass.responseData.getString("coupons"));
                        if(!jsCouponsList.getJSONObject(0).getString("recordID").equals("0")) {
                            for (int i = 0; i < jsCouponsList.length(); i++) {
                                JSONObject oneBizObject = jsCouponsList.getJSONObject(i);
                                // Sets redeem_date on local coupons matching each entry's
                                // redeem_code; single quotes are doubled in both values.
                                String SQLupdateString = String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'", oneBizObject.getString("redeem_date").replace("'", "''"), oneBizObject.getString("redeem_code").replace("'", "''"));
                                myClass.db.dbExecuteSQL(SQLupdateString);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //fill Orders
                    try {
                        if (!myClass.responseData.getString("orders").equals("")) {
                            // Orders arrive as a JSON array string and go to fillDataOrderss with
                            // the fragment's context.
                            JSONArray jsMain = new JSONArray(myClass.responseData.getString("orders"));
                            ((extendLayouts) myClass.getActivity()).bi.fillDataOrderss(jsMain, myClass.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Rendering starts only after every section has been written, so fillData
                    // reads the refreshed local data.
                    myClass.fillData();
                }
                if (msg.what == 2) {
                    // Messages 2 and 3 run the overlay's screen switches on the main thread, after
                    // the worker thread has finished its request.
                    myClass.afterValidation();
                }
                if (msg.what == 3) {
                    myClass.afterValidationCode();
                }
                super.handleMessage(msg);
            }
        }
    }
}
