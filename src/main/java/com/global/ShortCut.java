/*
 * Opens a business screen from a shortcut or notification intent, choosing the target layout
 * activity from intent extras, the local database or a server response. onCreate sets up global
 * helpers, Facebook and AppRight, the database and user data, then reads the extras and picks a
 * route: push, chat or plain redirect. The push route and the non-favorite redirect route run
 * their request on a worker thread and hand the outcome to mainHandler. That handler calls
 * showPush or openOnlineBiz on the main thread, or shows an error toast. Results pass through
 * static fields (response, responseArray, apiError, pd, biz_id), so they must be written before
 * the matching message is sent.
 */
package com.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.facebook.login.DefaultAudience;
import com.gryphonet.appright.AppRight;
import com.gryphonet.appright.LifeCyclePhase;
import com.talnonor.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import user.userData;


public class ShortCut extends Activity {
    /**
     * Holds the latest created instance; redirect, openOnlineBiz and the handler start and finish
     * activities through it, so it must be set before any route runs.
     */
    private static Activity mContext;
    private static dbUtils db;
    private String chat_id, push_id;
    /**
     * Written by the push worker thread and read by showPush once message 1 arrives.
     */
    private static String response;
    /**
     * Error text shown by the handler for message 0; the local launch-failure branches also set it
     * before showing their own toast.
     */
    private static String apiError;
    /**
     * Progress dialog shown before each background request; the handler dismisses it before acting
     * on any message.
     */
    private static ProgressDialog pd;
    /**
     * Filled by the get_biz worker thread; openOnlineBiz reads only its first row.
     */
    private ArrayList<HashMap<String, Object>> responseArray;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on that thread.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Shared by every route; biz_id also keys the favorites, module, structure and admin queries.
     */
    private static String biz_id, biz_name;
    /**
     * Defaults used by the push and chat routes; LayoutID supplies the number in the LayoutN class
     * name they launch.
     */
    private String MenuType = "Menu";
    private String LayoutID = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because every later route uses the static context.
        mContext = this;

        // set global
        appHelpers.setScreenSize(this);
        appHelpers.setDiskCacheDir(this);

        //Facebook
        Permission[] permissions = new Permission[]{
                Permission.EMAIL
        };

        // Requests only the email permission, all at once, with the app id taken from resources.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.app_id))
                .setNamespace("paptaphome")
                .setPermissions(permissions)
                .setAskForAllPermissionsAtOnce(true)
                .setDefaultAudience(DefaultAudience.FRIENDS)
                .build();

        SimpleFacebook.setConfiguration(configuration);

        String accountId = "YOUR_APPRIGHT_ACCOUNT_ID";

        Bundle extras = getIntent().getExtras();

        // A missing extra becomes "0", and only "0" lets the database upgrade below run.
        String fromSplash = extras != null ? extras.getString("fromsplash") : null;

        if (fromSplash == null)
            fromSplash = "0";

        appHelpers.setSession("talnonorUrl", String.format("https://%s", getString(R.string.talnonor_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/talnonor", getString(R.string.theme_domain)), this);

        AppRight.start(this, accountId, LifeCyclePhase.RELEASE, false);

        // create DB
        db = new dbUtils(this);

        // update DB
        dbUpdate updater = new dbUpdate();
        // Upgrades only when needUpdate reports true and the launch did not carry a non-"0"
        // fromsplash value.
        if (updater.needUpdate(this) && fromSplash.equals("0")) {
            updater.upgradeDB(this);
        }

        // update user information
        userData.fillUserData(this);

        // With no extras, no route is chosen and the activity stays open.
        if (extras != null) {
            biz_id = extras.getString("biz_id");
            push_id = extras.getString("push_id");
            biz_name = extras.getString("biz_name");
            chat_id = extras.getString("chat_id");
            // Missing keys keep the defaults, so LayoutID stays "1" and MenuType stays "Menu".
            MenuType = extras.getString("MenuType", MenuType);
            LayoutID = extras.getString("LayoutID", LayoutID);

            // Precedence is push, then chat, then redirect, and the first two need a network
            // connection; for example, push_id "0" with chat_id "12" while online goes to
            // showChat, while the same push offline falls through to the chat check.
            if (push_id != null && !push_id.equals("0") && appHelpers.isOnline(this)) {
                // The dialog is indeterminate and cannot be cancelled, so it stays up until the
                // handler dismisses it.
                pd = ProgressDialog.show(this, "", appHelpers.getSession("menu_label_26", this), true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Any exception from the request becomes message 0 with an error label
                            // instead of message 1.
                            response = appApi.get_push(biz_id, push_id, ShortCut.this);
                            handler.sendEmptyMessage(1);
                        } catch (Exception ex) {
                            apiError = appHelpers.getSession("menu_label_85", ShortCut.this);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();

            } else if (chat_id != null && !chat_id.equals("0") && appHelpers.isOnline(this)) {

                showChat();

            } else {
                redirect();
            }
        }
    }

    /**
     * Opens a business directly from local favorites data, or fetches it from the server when it
     * is not a favorite.
     */
    private void redirect() {
        appHelpers.setSession("fromShortcut", "1", this);
        String ms_level_no = "1";
        Intent i = null;
        // Favorites are read from local tables; any other business needs the server request in the
        // else branch.
        if (appHelpers.inFavorites(biz_id, mContext)) {

            // sqlEscapeString quotes biz_id, so the value is compared as an SQL string literal.
            Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_favorites where biz_id=%s", DatabaseUtils.sqlEscapeString(biz_id)));
            // inFavorites returned true just before this, so the first row is read without
            // checking the count.
            dt.moveToFirst();

            String biz_num_mod = dt.getString(dt.getColumnIndex("biz_num_mod"));
            String biz_first_id = dt.getString(dt.getColumnIndex("biz_first_id"));
            String biz_mod_mod_name = "";
            String ms_view_type = "";
            String biz_layout = dt.getString(dt.getColumnIndex("biz_layout"));

            // The module name stays empty when no module row matches the first module id.
            Cursor dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", DatabaseUtils.sqlEscapeString(biz_id), biz_first_id));
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                biz_mod_mod_name = dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name"));
            }
            dtModules.close();
            // The view type comes from the level-1 structure row; with no such row it falls back
            // to the main-menu view type only when biz_first_id is "0", and otherwise stays empty.
            dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", DatabaseUtils.sqlEscapeString(biz_id), biz_first_id));
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                ms_view_type = dtModules.getString(dtModules.getColumnIndex("ms_view_type"));
            } else {
                if (dt.getString(dt.getColumnIndex("biz_first_id")).equals("0"))
                    ms_view_type = dt.getString(dt.getColumnIndex("biz_mainmenu_view_type"));
            }
            dtModules.close();
            dt.close();
            // check for intro layout if need to update
            if (biz_layout == null) {
                // A missing layout opens layout 1 as a "Menu" view and flags the business for
                // update.
                biz_layout = "1";
                ms_view_type = "Menu";
                BizInfo.BizProperty.set_must_update(true);
            }

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", biz_num_mod);
            bBiz.putString("modID", biz_first_id);
            bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
            bBiz.putString("ms_level_no", ms_level_no);
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", ms_view_type);
            bBiz.putString("fromMenu", "0");
            bBiz.putString("frompush", "0");
            try {
                // The layout class is named by number; for example, biz_layout "3" loads
                // com.jaltaTix.Layout3.
                i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
                i.putExtras(bBiz);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

            if (i != null) {
                // NEW_TASK together with CLEAR_TASK makes the layout the root of a fresh task,
                // replacing whatever was on the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(i);
            } else {
                apiError = appHelpers.getSession("menu_label_85", mContext);
                appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
            }
            // The shortcut activity closes whether or not the layout started.
            mContext.finish();
        } else {
            // Message 2 leads to openOnlineBiz, and any failure leads to message 0 with the error
            // label.
            pd = ProgressDialog.show(this, "", appHelpers.getSession("menu_label_26", this), true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        responseArray = appApi.get_biz(biz_id, ShortCut.this);
                        handler.sendEmptyMessage(2);
                    } catch (Exception ex) {
                        apiError = appHelpers.getSession("menu_label_85", ShortCut.this);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the main thread after message 1. An "ok" response for a favorite business reuses
     * redirect; any other case opens LayoutID with frompush "1" and the push id.
     */
    private void showPush() {
        if (response.equals("ok") && appHelpers.inFavorites(biz_id, mContext)) {
            redirect();
        } else {
            appHelpers.setSession("fromShortcut", "1", mContext);
            try {
                // Clears the cached business id and resets both category session values to "0"
                // before the layout opens.
                BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
                appHelpers.setSession("CAT_ID", "0", mContext);
                appHelpers.setSession("SUB_CAT_ID", "0", mContext);
                Intent i = null;


                Bundle bBiz = new Bundle();
                bBiz.putString("biz_id", biz_id);
                // Fixed values: module count "2", module id "0" and an empty module name; only
                // ms_view_type comes from the MenuType extra.
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", "");
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", MenuType);
                bBiz.putString("fromMenu", "0");
                bBiz.putString("frompush", "1");
                bBiz.putString("pushID", push_id);
                try {
                    i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", LayoutID)));
                    i.putExtras(bBiz);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }


                if (i != null) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(i);
                } else {
                    apiError = appHelpers.getSession("menu_label_85", mContext);
                    appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the chat module; whether a tbl_Biz_Admin row exists for the business decides the admin
     * or customer view.
     */
    private void showChat() {
        Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", DatabaseUtils.sqlEscapeString(biz_id)));
        if (dt.getCount() > 0)
            BizInfo.BizProperty.set_is_admin(true);
        else
            BizInfo.BizProperty.set_is_admin(false);
        dt.close();

        appHelpers.setSession("fromShortcut", "1", this);
        String biz_num_mod = "2";
        // Chat uses module id "7", and its display name is looked up in tbl_biz_module for this
        // business.
        String modID = "7";
        String cust_id = "";

        String biz_mod_mod_name = db.dbGetString(String.format("SELECT bm_biz_mod_mod_name FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", DatabaseUtils.sqlEscapeString(biz_id), modID));
        try {
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "1", this);
            appHelpers.setSession("CAT_ID", "0", this);
            appHelpers.setSession("SUB_CAT_ID", "0", this);
            Bundle bBiz = new Bundle();
            Intent i = null;
            // Admins get the "Customers" view with chat_id; everyone else gets the "Chat" view
            // with cust_id set to this device's id.
            if (BizInfo.BizProperty.get_is_admin()) {
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", biz_num_mod);
                bBiz.putString("modID", modID);
                bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", "Customers");
                bBiz.putString("fromMenu", "0");
                bBiz.putString("chat_id", chat_id);
                try {
                    i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", LayoutID)));
                    i.putExtras(bBiz);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                cust_id = userData.deviceID;
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", biz_num_mod);
                bBiz.putString("modID", modID);
                bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", "Chat");
                bBiz.putString("fromMenu", "0");
                bBiz.putString("cust_id", cust_id);
                try {
                    i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", LayoutID)));
                    i.putExtras(bBiz);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (i != null) {
                // In preview mode, where the "user_id" metadata equals "2", an empty stored admin
                // email or password opens AdminPreview instead of the chat layout.
                Boolean isAppPreview = appHelpers.metaData("user_id", 0, this).toString().equals("2");
                if (isAppPreview) {
                    if (appHelpers.getSession("AdminEmail", this).isEmpty() || appHelpers.getSession("AdminPassword", this).isEmpty()) {
                        // A ClassNotFoundException here is caught by the outer catch, which only
                        // prints it.
                        i = new Intent(mContext, Class.forName(String.format("com.lormeDex.AdminPreview")));
                        startActivity(i);
                        finish();
                    } else {
                        i.putExtras(bBiz);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                } else {
                    i.putExtras(bBiz);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            } else {
                apiError = appHelpers.getSession("menu_label_85", mContext);
                appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the launch from the first row of the server response: view type, layout number and
     * module count, with module id "0".
     */
    private void openOnlineBiz() {
        Intent i = null;
        try {

            String ms_view_type = (String) responseArray.get(0).get("biz_mainmenu_view_type");
            String biz_layout = (String) responseArray.get(0).get("biz_layout");
            String biz_mod_mod_name = "";
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", (String) responseArray.get(0).get("biz_num_mod"));
            bBiz.putString("modID", "0");
            bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", ms_view_type);
            bBiz.putString("fromMenu", "0");
            i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
            i.putExtras(bBiz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);

        } else {
            apiError = appHelpers.getSession("menu_label_85", mContext);
            appHelpers.mess(mContext, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
        }
        // Closes the shortcut activity in both outcomes, after the error toast if the layout class
        // was not found.
        mContext.finish();
    }

    /**
     * A static class holding only a weak reference, so a pending message does not keep the
     * activity alive; once it has been collected, messages are ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<ShortCut> myClassWeakReference;

        public mainHandler(ShortCut myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        public void handleMessage(Message msg) {
            ShortCut myClass = myClassWeakReference.get();

            if (myClass != null) {
                try {
                    // Dismiss errors are caught and printed so that the message is still
                    // dispatched.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Message codes: 0 shows apiError as an error toast, 1 runs showPush and 2 runs
                // openOnlineBiz.
                if (msg.what == 0)
                    appHelpers.mess(mContext, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                if (msg.what == 1)
                    myClass.showPush();
                if (msg.what == 2)
                    myClass.openOnlineBiz();
            }
        }
    }
}
