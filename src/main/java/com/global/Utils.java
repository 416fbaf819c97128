/*
 * Runs the actions behind configurable buttons for a host Activity: calling, texting, mailing,
 * mapping, joining the club, sharing, rating, toggling a favorite, booking an appointment,
 * claiming a coupon and opening modules. Callers set the clicked* fields and the button data, then
 * run an action by name through callByName, after optionally checking it with respondsToSelector.
 * The actions read the static BizInfo.BizProperty business data, and the in-app screens are opened
 * by building a Bundle for the Activity's changeFragment, so the Activity must be an
 * extendLayouts. Network work runs on plain threads that report back through mainHandler with
 * message codes, the static apiError text and the couponBundle field.
 */
package com.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.jaltaTix.ActionPopUp;
import com.jaltaTix.extendLayouts;
import com.market.Rating;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.dbUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class Utils {
    public OneButtonConfigurationData getButtonData() {
        return buttonData;
    }

    public void setButtonData(OneButtonConfigurationData buttonData) {
        this.buttonData = buttonData;
    }

    /**
     * Button configuration whose type and params are read by addAppointment, claimCoupon and
     * shouldUseRegularBehaviour. The constructors without a button leave it null until
     * setButtonData is called, so those three methods need it set first.
     */
    OneButtonConfigurationData buttonData;

    /**
     * Codes used as Message.what for mainHandler; the favorite threads also send 2 after a
     * successful save and 3 after a successful removal.
     */
    static int SERVER_GOOD_RESPONSE = 1;//res on handler
    static int SERVER_ERROR = 0;//res on handler
    /**
     * Compared with buttonData.getType() in shouldUseRegularBehaviour to decide which availability
     * check applies.
     */
    public static final String kActionTypeClaimCoupon = "claimCoupon";
    public static final String kActionTypeAddAppointment = "addMeeting";
    /**
     * Static, so it is shared by every Utils instance: a worker thread writes the text here just
     * before sending SERVER_ERROR, and handleMessage shows whatever was written last.
     */
    private static String apiError;
    private Activity activity;
    private Fragment fragment;
    /**
     * Created on the UI thread in tapme, read by the save thread to report progress, and dismissed
     * by mainHandler when any result message arrives.
     */
    private ProgressDialog pd;
    private AlertDialog alert_d;
    private BizInfo bi;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * creates this Utils; the result messages are handled on that thread, normally the main
     * thread.
     */
    private final mainHandler handler = new mainHandler(this);
    private String usersInstallLabel = "";
    /**
     * The clicked* values are set by the caller before an action runs: mapme and joinclub use
     * clickedActionName as the screen label or module name, and shareme uses clickedInfo as the
     * first part of the shared text.
     */
    private String clickedActionName;
    private String clickedInfo;
    private String clickedBool1;
    private String clickedBool2;
    private String clickedBool3;
    private String clickedBool4;
    private View clicked_layout;
    /**
     * Passed as request codes to startActivityForResult, so the Activity's onActivityResult can
     * tell why the registration form was opened; addAppointment uses OpeningReasonAddMeeting (2).
     */
    final int OpeningReasonChat = 0;
    final int OpeningReasonPersonalZone = 1;
    final int OpeningReasonAddMeeting = 2;

    public void setUsersInstallLabel(String usersInstallLabel) {
        this.usersInstallLabel = usersInstallLabel;
    }


    /**
     * The four constructors all delegate to init; passing no button data or no fragment leaves
     * that field null.
     */
    public Utils(Activity pActivity, OneButtonConfigurationData buttonData) {
        this.init(pActivity, buttonData, null);
    }

    public Utils(Activity pActivity, OneButtonConfigurationData buttonData, Fragment pFragment) {
        this.init(pActivity, buttonData, pFragment);
    }

    public Utils(Activity pActivity) {
        this.init(pActivity, null, null);
    }

    public Utils(Activity pActivity, Fragment pFragment) {
        this.init(pActivity, null, pFragment);
    }

    private void init(Activity pActivity, OneButtonConfigurationData pButtonData, Fragment pFragment) {
        this.activity = pActivity;
        this.fragment = pFragment;

        // Reads the business id from the static BizInfo.BizProperty, so that data must already be
        // loaded before any Utils is created.
        bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), this.activity);
        this.buttonData = pButtonData;

    }

    public void setClickedBool1(String clickedBool1) {
        this.clickedBool1 = clickedBool1;
    }

    public void setClickedBool2(String clickedBool2) {
        this.clickedBool2 = clickedBool2;
    }

    public void setClickedBool3(String clickedBool3) {
        this.clickedBool3 = clickedBool3;
    }

    public void setClickedBool4(String clickedBool4) {
        this.clickedBool4 = clickedBool4;
    }

    public void setClicked_layout(View clicked_layout) {
        this.clicked_layout = clicked_layout;
    }

    public void setClickedActionName(String clickedActionName) {
        this.clickedActionName = clickedActionName;
    }

    public void setClickedInfo(String clickedInfo) {
        this.clickedInfo = clickedInfo;
    }

    /**
     * getMethod only finds public methods that take no parameters, so only the parameterless
     * actions can be run this way. For example, callByName("mapme") runs mapme(). A missing name
     * throws NoSuchMethodException, and an exception raised inside the action arrives wrapped in
     * InvocationTargetException.
     */
    public void callByName(String funcName) throws Exception {
        this.getClass().getMethod(funcName).invoke(this);
    }

    public void openRgistrationFormWithOpeningReason(int OpeningReason) {
        // Opens the ActionPopUp screen with the customers layout; the request code returns to the
        // Activity's onActivityResult once the form closes.
        Intent i = new Intent(activity, ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", appHelpers.getSession("menu_label_108", activity));
        b.putString("Layout", "customers");
        i.putExtras(b);
        activity.startActivityForResult(i, OpeningReason);
        // The transition override is called right after starting the activity so that it applies
        // to this opening animation.
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    public void callme() {
        String phoneNumber = BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele();
        // With no office phone number, an error toast names the business and nothing is dialed.
        if (appHelpers.isNullOrEmpty(phoneNumber)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), appHelpers.getSession("menu_label_50", activity)), "error");
        } else
            try {
                // Without the CALL_PHONE permission, this only asks for it with request code 3 and
                // returns, so the user has to tap again after granting it.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE},
                            3);

                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // The tel: URI goes to whatever activity handles ACTION_VIEW; if there is
                    // none, the catch below shows an error toast.
                    sendIntent.setData(Uri.parse(String.format("tel:%s", (phoneNumber))));
                    activity.startActivity(sendIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        appHelpers.getSession("menu_label_39", activity), "error");
            }
    }

    public void textme() {
        // The mobile number is read here for the check and read again below to build the sms: URI.
        if (appHelpers.isNullOrEmpty(BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele())) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), appHelpers.getSession("menu_label_51", activity)), "error");
        } else
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(String.format("sms:%s", (BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele()))));
                activity.startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        appHelpers.getSession("menu_label_29", activity), "error");
            }
    }

    public void mailme() {
        String emailAddress = BizInfo.BizProperty.bizGeneralInfoData.getBiz_email();
        // A missing address is reported before the connectivity check, so an offline user with no
        // configured address sees the missing-address message.
        if (appHelpers.isNullOrEmpty(emailAddress)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), appHelpers.getSession("menu_label_52", activity)), "error");
        } else if (!appHelpers.isOnline(activity)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    appHelpers.getSession("menu_label_15", activity), "error");
        } else
            try {
                // Builds an ACTION_SEND intent with a single recipient, a fixed subject and an
                // empty body; ActivityNotFoundException is raised when no app accepts it.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] aEmailList = {emailAddress};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Contact Us");

                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                activity.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        appHelpers.getSession("menu_label_30", activity), "error");
            }
    }

    public void mapme() {
        // Opens the in-app map screen only when the business has a full address and the device is
        // online; otherwise an error toast is shown and nothing opens.
        if (appHelpers.isNullOrEmpty(BizInfo.BizProperty.get_biz_full_address()))
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), appHelpers.getSession("menu_label_53", activity)), "error");
        else {
            if (!appHelpers.isOnline(activity))
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        appHelpers.getSession("menu_label_15", activity), "error");
            else {
                //must check permissions before openning
                boolean opng = false;

                // When appHelpers.isAmazon() is false, both fine and coarse location must be
                // granted. If either is missing, both are requested through the fragment, so the
                // result reaches the fragment's onRequestPermissionsResult. This path needs a
                // Utils built with a Fragment, and opng stays false, so nothing opens on this tap.
                if (!appHelpers.isAmazon()) {
                    if (((appHelpers.isAmazon() != true) &&
                            (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                            || (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                        fragment.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                MY_PERMISSIONS_ACCESS_LOCATION);

                    } else {
                        try {
                            // With the permissions granted, the map opens only if the
                            // com.google.android.gms package is installed; NameNotFoundException
                            // leaves opng false and the tap does nothing.
                            activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
                            opng = true;
                        } catch (PackageManager.NameNotFoundException ignored) {
                            opng = false;
                        }
                    }
                } else//amazon is  always true
                    opng = true;

                if (opng) {
                    // The map screen gets modID "-1" and the full address, and clickedActionName
                    // becomes its module name.
                    Bundle bundle = new Bundle();
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("ms_view_type", "Map");
                    bundle.putString("fromMenu", "0");
                    bundle.putString("address", BizInfo.BizProperty.get_biz_full_address());
                    bundle.putString("modID", "-1");

                    bundle.putString("biz_mod_mod_name", clickedActionName);
                    ((extendLayouts) activity).changeFragment(bundle);
                }
            }
        }
    }

    public void joinclub() {
        // Admins go to the in-app Customers screen, which is skipped if a fragment tagged
        // "Customers" is already in the framework FragmentManager; other users get the customers
        // ActionPopUp.
        if (BizInfo.BizProperty.get_is_admin()) {
            android.app.Fragment mFragment = activity.getFragmentManager().findFragmentByTag("Customers");
            if (mFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                bundle.putString("modID", "7");
                bundle.putString("biz_mod_mod_name", clickedActionName);
                bundle.putString("ms_level_no", "1");
                bundle.putString("md_parent", "0");
                bundle.putString("ms_view_type", "Customers");
                bundle.putString("fromMenu", "1");

                ((extendLayouts) activity).changeFragment(bundle);
            }

        } else {
            // Started without a request code, unlike openRgistrationFormWithOpeningReason, so no
            // result is delivered back for this form.
            Intent i = new Intent(activity, ActionPopUp.class);
            Bundle b = new Bundle();
            b.putString("Label", clickedActionName);
            b.putString("Layout", "customers");
            i.putExtras(b);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    public void shareme() {

        // The store link uses the app's own package name and switches to the alternate store
        // format when appHelpers.isAmazon() is true.
        String googleUrl = String.format("https://play.google.com/store/apps/details?id=%s", activity.getPackageName());
        if (appHelpers.isAmazon())
            googleUrl = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", activity.getPackageName());

        String subject = String.format("Wanted to share %s with you.", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        // The body is clickedInfo followed by a download link built from the "talnonorUrl" session
        // value and the business id.
        String finalBody = String.format("%s\n\nDownload it from: %s/qr/?SESS=GF87687-%s-98767698HG", clickedInfo, appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        String shortBody = finalBody;
        // A second, shorter version is kept for length-limited share targets: a 200-character body
        // becomes its first 139 characters, and a body of up to 140 characters is used as is.
        if (!finalBody.equals("") && (finalBody.length() > 140)) {
            shortBody = finalBody.substring(0, 139);
        }
        appHelpers.onShareClick(activity, subject, finalBody, shortBody, googleUrl);
    }

    public void rateme() {
        String googleUrl = String.format("market://details?id=%s", activity.getPackageName());
        if (appHelpers.isAmazon())
            googleUrl = String.format("amzn://apps/android?p=%s", activity.getPackageName());
        // The "user_id" metadata value decides the flow. A nonzero value opens the store page
        // through its market or amzn scheme, and zero opens the in-app Rating window. A
        // non-numeric value makes parseInt throw out of this method.
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, activity).toString());
        if (metaDataUserId != 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(googleUrl));
                activity.startActivity(intent);
            } catch (Exception ex) {
                // The log call is guarded, so an exception without a message is dropped silently.
                if (ex.getMessage() != null) {
                    Log.e("Error", ex.getMessage());
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }

        } else {
            String rate_biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
            String icon = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
            new Rating(activity).openRatingWindow(rate_biz_id, icon, null);
        }

    }

    /**
     * Toggles the current business as a favorite: a business that is not yet a favorite is saved
     * locally and then on the server, and an existing favorite gets a confirmation dialog before
     * removal. Both paths report through mainHandler.
     */
    public void tapme() {
        if (!appHelpers.isOnline(activity))
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    appHelpers.getSession("menu_label_15", activity), "error");
        else {
            // Rebuilds bi so that the favorite flag read on the next line reflects the current
            // business; "0" means not yet a favorite.
            bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {

                ((extendLayouts) activity).installing = true;
                // The progress dialog is created through runOnUiThread because the save thread
                // below reads pd and passes it to saveFavorite for progress updates.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pd = new ProgressDialog(activity);
                        pd.setCancelable(false);
                        pd.setMessage(appHelpers.getSession("menu_label_54", activity));
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setProgress(0);
                        pd.setMax(100);
                        pd.show();
                    }
                });

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        String resf;

                        try {
                            // If pd has not been created by the time this runs, the favorite is
                            // saved without progress reporting.
                            if (pd != null) {
                                bi.saveFavorite(activity, true, pd);
                                if ((pd != null) && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                bi.saveFavorite(activity, true);
                            }

                            // The server is updated only after the local save has finished. The
                            // reply "ok" sends message 2 (shortcut added), and any other reply is
                            // shown to the user as the error text. The installing flag is cleared
                            // on both this path and the exception path.
                            resf = appApi.set_favorites(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                            ((extendLayouts) activity).installing = false;
                            if (resf.equals("ok")) {
                                handler.sendEmptyMessage(2);
                            } else {
                                apiError = resf;
                                handler.sendEmptyMessage(SERVER_ERROR);
                            }

                        } catch (Exception ex) {
                            ((extendLayouts) activity).installing = false;
                            apiError = appHelpers.getSession("menu_label_85", activity);
                            handler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                });
                thread.start();
            } else {
                // already a favorite, offer to remove it
                String biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
                final View formView = activity.getLayoutInflater().inflate(R.layout.custom_alert, null);

                // The buttons get null listeners here and real ones after show(), because
                // getButton returns the buttons only once the dialog is shown. Overriding the
                // positive button also keeps the dialog open until mainHandler dismisses alert_d.
                alert_d = new AlertDialog.Builder(activity)
                        .setPositiveButton(appHelpers.getSession("menu_label_43", activity), null)
                        .setNegativeButton(appHelpers.getSession("menu_label_41", activity), null)
                        .create();
                alert_d.setView(formView, 0, 0, 0, 0);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                alert_d.show();

                // Clearing these flags after show() lets the dialog window take focus and receive
                // the soft keyboard, which the following setSoftInputMode asks to show.
                alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
                tbAboutBig.setText(appHelpers.getSession("menu_label_42", activity));

                alert_d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                String resf;
                                try {
                                    resf = "";
                                    // The local favorite is deleted before the server call, so a
                                    // failed server call still leaves it removed locally.
                                    bi.deleteFavorite(activity);
                                    try {
                                        resf = appApi.unset_favorites(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                                    } catch (JSONException jex) {
                                        apiError = jex.getMessage();
                                        handler.sendEmptyMessage(SERVER_ERROR);
                                        return;
                                    }
                                    // The reply "ok" sends message 3, which removes the shortcut
                                    // and marks the business data as no longer full.
                                    if (resf.equals("ok")) {
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        apiError = resf;
                                        handler.sendEmptyMessage(SERVER_ERROR);
                                    }

                                } catch (Exception ex) {

                                    apiError = appHelpers.getSession("menu_label_85", activity);
                                    handler.sendEmptyMessage(SERVER_ERROR);
                                }
                            }
                        });
                        thread.start();
                    }
                });
                alert_d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alert_d.dismiss();
                    }
                });

            }
        }
    }

    // conditionals functions

    public boolean checkRegisteredCustomer() {
        // quotes are doubled so the id cannot break out of the SQL literal
        String cust_id = userData.deviceID == null ? null : userData.deviceID.replace("'", "''");
        // Counts rows in tbl_Customers for the current business and device id, closing the cursor
        // before returning; at least one row means registered. When deviceID is null,
        // String.format writes the text null into the query, so the match is against that text.
        dbUtils db = new dbUtils(this.activity);
        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id));
        int rowCount = customerRow.getCount();
        customerRow.close();
        if (rowCount == 0) {
            return false;
        } else
            return true;
    }

    /// General actions
    public void addAppointment() {
        // if the user is not an admin and not register opening registration form
        if ((checkRegisteredCustomer() == false) && (BizInfo.BizProperty.get_is_admin() == false))
            this.openRgistrationFormWithOpeningReason(this.OpeningReasonAddMeeting);
        else {
            // "-1" marks no preselection; only values found in the button params are added to the
            // bundle.
            String employee_id = "-1";
            String meeting_type_id = "-1";

            // Scans every param, and a later match overrides an earlier one. For example, params
            // {paramName: emp_id, paramValue: 12} and {paramName: meet_type, paramValue: 3} give
            // preSelectedEmployeeId "12" and preSelectedMeetingTypeId "3". A param without the
            // keys throws JSONException, which is printed, and the scan moves on.
            if (this.buttonData.getParams().size() > 0) {
                for (int i = 0; i < this.buttonData.getParams().size(); i++) {
                    JSONObject dic = this.buttonData.getParams().get(i);
                    try {
                        if (dic.get("paramName").equals("emp_id")) {
                            employee_id = dic.get("paramValue").toString();
                        } else if (dic.get("paramName").equals("meet_type")) {

                            meeting_type_id = dic.get("paramValue").toString();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Opens the add-event screen as module 17 for the current business, using the
            // changeFragment overload with no custom animations.
            Bundle bundle = new Bundle();
            bundle.putString("Label", appHelpers.getSession("menu_label_215", activity));
            bundle.putString("Layout", "addevent");
            bundle.putString("ms_view_type", "Add_Event");
            bundle.putString("modID", "17");
            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
            bundle.putString("Label", appHelpers.getSession("menu_label_215", activity));
            bundle.putString("Layout", "addevent");

            if (!employee_id.equals("-1"))
                bundle.putString("preSelectedEmployeeId", employee_id);

            if (!meeting_type_id.equals("-1"))
                bundle.putString("preSelectedMeetingTypeId", meeting_type_id);


            ((extendLayouts) activity).changeFragment(bundle, true, 0, 0, false);
        }
    }

    /**
     * Written by claimCoupon on the calling thread and read by its worker thread; if no record_id
     * param is found, the value from the previous claim, or "" at first, is kept.
     */
    String couponId = "";

    public void claimCoupon() {

        // With no params, the method does nothing at all, not even the offline message.
        if (this.buttonData.getParams().size() > 0) {
            // The last record_id param wins if there are several.
            for (JSONObject dic : this.buttonData.getParams()) {
                try {
                    if (dic.getString("paramName").equals("record_id")) {
                        couponId = dic.getString("paramValue");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (appHelpers.isOnline(activity)) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {

                            // couponBundle is assigned before the message is sent, so
                            // handleMessage sees the fetched bundle when it receives
                            // SERVER_GOOD_RESPONSE.
                            couponBundle = getCouponByCouponId(couponId);
                            if (couponBundle != null) {
                                handler.sendEmptyMessage(SERVER_GOOD_RESPONSE);
                            } else {
                                apiError = appHelpers.getSession("menu_label_85", activity);
                                handler.sendEmptyMessage(SERVER_ERROR);
                            }

                        } catch (Exception ex) {
                            if (ex.getMessage() != null) {
                                Log.e("error", ex.getMessage());
                            }
                            apiError = appHelpers.getSession("menu_label_85", activity);
                            handler.sendEmptyMessage(SERVER_ERROR);

                        }
                    }
                });
                thread.start();

            } else {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", activity), "error");
            }
        }

    }

    /**
     * Handed from the claimCoupon worker to mainHandler, which opens it with changeFragment.
     */
    Bundle couponBundle;

    /**
     * Fetches coupons for the current business filtered by coupId and builds a coupon-info bundle
     * from the first result, which also supplies the label. IOException and JSONException return
     * null. An empty result makes get(0) throw IndexOutOfBoundsException, which is not caught
     * here; claimCoupon's generic catch handles it as an error.
     */
    public Bundle getCouponByCouponId(String coupId) {

        Bundle bundle = null;
        try {

            bundle = new Bundle();
            ArrayList<PTCouponObject> response = appApi.get_coupons(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", "", coupId, activity);

            bundle.putString("Label", response.get(0).getHeader().trim());
            bundle.putString("Layout", "coupon");
            bundle.putString("ms_view_type", "Coupons_Info");

            PTCouponObject couponOBJ = response.get(0);
            bundle.putSerializable("coupon_data", couponOBJ);

        } catch (IOException e2) {

            e2.printStackTrace();
            bundle = null;

        } catch (JSONException e2) {
            e2.printStackTrace();
            bundle = null;
        }
        return bundle;

    }

    public boolean shouldUseRegularBehaviour() {
        // A claim-coupon button returns false when the business has no locally stored coupons.
        // Otherwise it returns whether the first record_id param matches a stored coupon, and
        // false if no record_id param exists.
        if (this.buttonData.getType().equals(kActionTypeClaimCoupon)) {
            ArrayList<PTCouponObject> cp = ((extendLayouts) activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "");

            if (cp.size() == 0) {
                return false;
            } else {
                if ((this.buttonData.getParams().size() > 0)) {

                    for (int i = 0; i < this.buttonData.getParams().size(); i++) {

                        JSONObject dic = this.buttonData.getParams().get(i);
                        try {
                            if (dic.getString("paramName").equals("record_id")) {

                                String couponId = dic.getString("paramValue");
                                return this.isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), couponId);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

        } else if (this.buttonData.getType().equals(kActionTypeAddAppointment)) {
            // An add-meeting button returns true when the business has at least one event; any
            // other button type falls through to false.
            return !(BizInfo.BizProperty.get_events(false).size() == 0);
        }
        return false;
    }

    public boolean isCouponClaimedWithId(String biz_id, String coupId) {

        // Linear scan over the locally stored coupons of biz_id, stopping at the first coupon
        // whose record id equals coupId.
        ArrayList<PTCouponObject> couponsArray = ((extendLayouts) activity).get_coupons_db(biz_id);
        boolean result = false;
        for (int i = 0; i < couponsArray.size(); i++) {
            if (couponsArray.get(i).getRecordId().equals(coupId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean respondsToSelector(String selector) {

        boolean result = false;
        // getMethods covers public methods, including inherited ones, and matches by name only, so
        // any parameter list counts. respondsToSelector("setClickedInfo") is true although
        // callByName("setClickedInfo") throws NoSuchMethodException. Each scanned name is printed
        // to standard output.
        for (Method method : this.getClass().getMethods()) {
            System.out.println(method.getName());
            if (method.getName().equals(selector)) {
                System.out.println("Method exists.");
                result = true;
                break;
            }
        }
        return result;

    }

    public void openModule(PTBizModData singleMod, String md_parent) {
        // Builds the bundle from the module itself, with no enter or exit animation.
        this.openModule(singleMod, md_parent, null, 0, 0);

    }

    public void openModule(PTBizModData singleMod, String md_parent, Bundle pBundle, int animIn, int animOut) {
        String ms_level_no = "";
        String view_type = "";
        // When no structure exists for the module, the level and view type stay "" and biz_num_mod
        // stays "0"; the general branch below looks the structure up again.
        BizModStructData modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(singleMod.getBiz_mod_id());
        String biz_num_mod = "0";
        if (modStruct != null) {
            ms_level_no = modStruct.getMs_level_no();
            view_type = modStruct.getMs_view_type();
            biz_num_mod = modStruct.getMs_mod_id();
        }

        String modid = singleMod.getBiz_mod_id();
        String biz_mod_mod_name = singleMod.getBiz_mod_name();

        // These module ids are refused while offline with an error toast, and no screen opens.
        if (!appHelpers.isOnline(activity) && ((modid.equals("3")) || (modid.equals("4")) || (modid.equals("7")) || (modid.equals("24"))
                || (modid.equals("19")) || (modid.equals("9")))) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    appHelpers.getSession("menu_label_230", activity), "error");
        } else {
            try {
                Bundle bundle;

                // A bundle passed in by the caller is used unchanged, and all per-module
                // construction is skipped.
                if (pBundle == null) {
                    bundle = new Bundle();

                    if (modid.equals("29")) {

                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("modID", modid);
                        bundle.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_302", activity));
                        bundle.putString("ms_level_no", "1");
                        bundle.putString("md_parent", "0");
                        bundle.putString("ms_view_type", "Push");
                        bundle.putString("fromMenu", "1");
                    } else if (modid.equals("9") && !md_parent.equals("0")) {

                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("modID", modid);
                        bundle.putString("biz_mod_mod_name", biz_mod_mod_name);
                        bundle.putString("ms_level_no", ms_level_no);
                        bundle.putString("md_parent", md_parent);
                        bundle.putString("ms_view_type", view_type);
                        bundle.putString("fromMenu", "1");
                    } else if (modid.equals("0")) {
                        // Module "0" opens at level "0" with the view type returned by
                        // get_biz_mainmenu_view_type and an empty module name.
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", biz_num_mod);
                        bundle.putString("modID", "0");
                        bundle.putString("biz_mod_mod_name", "");
                        bundle.putString("ms_level_no", "0");
                        bundle.putString("md_parent", "0");
                        bundle.putString("ms_view_type", BizInfo.BizProperty.get_biz_mainmenu_view_type());
                        bundle.putString("fromMenu", "0");
                    } else {
                        // If no structure exists, the calls below throw NullPointerException,
                        // which the outer catch only logs, so nothing opens.
                        modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(singleMod.getBiz_mod_id());

                        // For admins a Chat module is replaced by the Customers screen with modID
                        // "7", the same screen the admin path of joinclub opens.
                        if (modStruct.getMs_view_type().trim().equals("Chat") && BizInfo.BizProperty.get_is_admin()) {
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                            bundle.putString("modID", "7");
                            bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                            bundle.putString("ms_level_no", "1");
                            bundle.putString("md_parent", "0");
                            bundle.putString("ms_view_type", "Customers");
                            bundle.putString("fromMenu", "1");
                        } else {
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("modID", modid);
                            bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                            bundle.putString("ms_level_no", modStruct.getMs_level_no().trim());
                            bundle.putString("md_parent", md_parent);
                            bundle.putString("ms_view_type", modStruct.getMs_view_type().trim());
                            bundle.putString("fromMenu", "1");

                        }
                    }
                } else {
                    bundle = pBundle;
                }
                ((extendLayouts) activity).changeFragment(bundle, true, animIn, animOut, false);
            } catch (Exception e) {
                // Any failure while building or opening the bundle is only logged; the user sees
                // nothing.
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
    }


    /**
     * Static and holding Utils through a WeakReference, so a pending message does not keep Utils
     * or its Activity reachable; if Utils is collected first, the message is dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Utils> myClassWeakReference;

        public mainHandler(Utils myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Utils myClass = myClassWeakReference.get();
            if (myClass != null) {
                // Every message first closes the progress dialog and the removal dialog, whichever
                // exist, and then acts on its code.
                if (myClass.pd != null)
                    myClass.pd.dismiss();
                if (myClass.alert_d != null)
                    myClass.alert_d.dismiss();
                if (msg.what == SERVER_ERROR) {
                    // SERVER_ERROR shows the shared apiError text that the worker wrote just
                    // before sending.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                }
                if (msg.what == SERVER_GOOD_RESPONSE) {
                    ((extendLayouts) myClass.activity).changeFragment(myClass.couponBundle);
                }
                if (msg.what == 2) {
                    // Code 2 follows a successful favorite save: a shortcut is added for the
                    // business and a success message is shown.
                    appShortcuts appsh = new appShortcuts(myClass.activity);
                    appsh.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());

                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_44", myClass.activity.getApplicationContext()), "ok", 0, true);
                }
                if (msg.what == 3) {
                    // Code 3 follows a successful removal: the shortcut is deleted, and
                    // set_dataFull(false) marks the business data as no longer full.
                    appShortcuts appsh = new appShortcuts(myClass.activity);
                    appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());

                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_45", myClass.activity), "ok", 0, true);
                    BizInfo.BizProperty.set_dataFull(false);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Request code passed with the location permission request in mapme; the fragment's permission
     * result callback receives this value.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;

}
