/*
 * Shows a list of customers, either for registration when modID is "16" or for chat otherwise.
 * When the device is online, onCreateView starts fillInfo, whose worker thread fetches customers
 * into responseLevel and caches a theme image. It then posts message 2, and the main-thread
 * handler stores the data through fillDataCustomers and builds the list in fillList. A failed
 * fetch posts message 0, which shows apiError and navigates back. Row taps, or a chat_id pending
 * on the hosting activity, open a registration or chat fragment through the activity's
 * changeFragment.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Customers_Fragment extends extendBaseFragment {
    ListView list;
    CustomersAdapter adapter = null;
    myImageLoader imageLoader;
    /**
     * Holds the fragment only through a weak reference, so messages still queued from the worker
     * thread do not keep a destroyed fragment alive.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Written by the worker thread in fillInfo and read on the main thread only after message 2,
     * which is posted after the write.
     */
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();

    private static class mainHandler extends Handler {

        private final WeakReference<Customers_Fragment> myClassWeakReference;

        public mainHandler(Customers_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        /**
         * Message codes: 0 means the fetch failed, 1 rebuilds the list from stored data, and 2
         * means the fetch succeeded. If the fragment has already been collected, the whole message
         * is ignored.
         */
        public void handleMessage(Message msg) {

            Customers_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    extendLayouts act = (extendLayouts) myClass.getActivity();
                    if (act != null) {
                        act.globalGoBack(true);
                    }
                }

                if (msg.what == 1) {

                    myClass.fillList();
                }

                if (msg.what == 2) {

                    // A failure while storing or building the list is printed, the progress
                    // indicator is closed and an error message is shown.
                    try {
                        ((extendLayouts) myClass.getActivity()).bi.fillDataCustomers(myClass.responseLevel, myClass.activity);
                        // fillList reads the customer lists from BizInfo.BizProperty rather than
                        // from responseLevel, so it must run after fillDataCustomers.
                        myClass.fillList();

                    } catch (Exception e) {
                        e.printStackTrace();
                        extendLayouts act = (extendLayouts) myClass.getActivity();
                        if (act != null) {
                            act.closePB();
                            appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_85", myClass.activity), "error");
                        }
                    }

                }

                super.handleMessage(msg);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_list, container, false);
        mainLayout = view;
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        showNested(false);
        list = (ListView) mainLayout.findViewById(R.id.listBtnList);

        // The divider uses the theme's second color and is one pixel tall.
        ColorDrawable devider = new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        list.setDivider(devider);
        list.setDividerHeight(1);

        // A result of 0 from checkOnline is treated as offline, so nothing is fetched and the
        // fragment goes back straight away.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return view;
    }

    /**
     * The theme image download has its own try block, so its failure is only printed and message 2
     * is still sent. Any failure outside that block, including one from get_customers, sets the
     * session text menu_label_85 as apiError and sends message 0.
     */
    private void fillInfo() {
        setMainLabel(appHelpers.getSession("menu_label_227", activity));
        imageLoader = new myImageLoader(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    responseLevel = appApi.get_customers(biz_id, activity);

                    try {
                        String theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();
                        // For example, a themeUrl of "T" and a theme named "blue" build
                        // "T/templates/blue/info.svg", which is saved under "theme/blue".
                        imageLoader.SaveImageFromUrl(String.format("%s/templates/%s/info.svg", appHelpers.getSession("themeUrl", activity), theme_name), String.format("theme/%s", theme_name));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(2);

                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Builds the adapter from the customers list with the customer_selector layout when modID is
     * "16", and from the chat customers list with chat_selector otherwise. The click handler
     * repeats the same modID test, so position always indexes the list the adapter is showing.
     */
    private void fillList() {
        if (modID.equals("16")) {
            adapter = new CustomersAdapter(activity, BizInfo.BizProperty.get_customers(), R.layout.customer_selector, "customers");
        } else {
            adapter = new CustomersAdapter(activity, BizInfo.BizProperty.get_chat_customers(), R.layout.chat_selector, "chat");
        }
        // Gives the adapter the hosting activity.
        adapter.mainExtend = (extendLayouts) getActivity();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Registration branch: biz_id and biz_num_mod come from BizInfo, while cust_id and
                // the title come from the tapped row.
                if (modID.equals("16")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("ms_view_type", "Registration");
                    bundle.putString("fromMenu", "0");
                    bundle.putString("modID", "16");
                    bundle.putString("cust_id", BizInfo.BizProperty.get_customers().get(position).get("cust_id").toString());
                    bundle.putString("biz_mod_mod_name", BizInfo.BizProperty.get_customers().get(position).get("cust_first_name").toString());

                    ((extendLayouts) getActivity()).changeFragment(bundle);
                } else {
                    // Chat branch: uses the fragment's own biz_id and biz_num_mod, trims the row
                    // values, and opens level 2 with parent 0.
                    Bundle bundle = new Bundle();
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("modID", "7");
                    bundle.putString("biz_mod_mod_name", BizInfo.BizProperty.get_chat_customers().get(position).get("cust_first_name").toString().trim());
                    bundle.putString("ms_level_no", "2");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Chat");
                    bundle.putString("fromMenu", "1");
                    bundle.putString("cust_id", BizInfo.BizProperty.get_chat_customers().get(position).get("cust_id").toString().trim());

                    ((extendLayouts) getActivity()).changeFragment(bundle);
                }
            }
        });

        // Marks the adapter as scrolling while the list moves. When the list becomes idle, it
        // clears the flag and calls notifyDataSetChanged so visible rows are redrawn.
        list.setOnScrollListener(new ListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    adapter.isScrolling = true;
                } else {
                    adapter.isScrolling = false;
                    adapter.notifyDataSetChanged();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCoun) {
            }
        });

        ((extendLayouts) getActivity()).closePB();

        // A chat_id on the activity other than empty or "0" opens that chat directly once the list
        // is ready. Clearing chat_id and the CustDeviceId session value afterwards means this
        // happens only once.
        if (!appHelpers.isNullOrEmpty(((extendLayouts) getActivity()).chat_id) && !((extendLayouts) getActivity()).chat_id.equals("0")) {
            String custId = appHelpers.getSession("CustDeviceId", activity);
            // escape quotes so the id cannot break out of the SQL literal
            String safeCustId = custId == null ? null : custId.replace("'", "''");
            String custName = db.dbGetString(String.format("select cust_first_name from tbl_Customers where cust_id='%s'", safeCustId));
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("modID", "7");
            bundle.putString("biz_mod_mod_name", custName);
            bundle.putString("ms_level_no", "2");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", "Chat");
            bundle.putString("fromMenu", "1");

            ((extendLayouts) getActivity()).chat_id = "";
            // This must be read before the next line clears CustDeviceId, or cust_id would be
            // empty.
            bundle.putString("cust_id", appHelpers.getSession("CustDeviceId", activity));

            appHelpers.setSession("CustDeviceId", "", activity);
            ((extendLayouts) getActivity()).changeFragment(bundle, true);
        }

    }


    /**
     * Pauses webView and webViewAudio through a reflective call to WebView.onPause. A failure is
     * logged only when it carries a message, and super.onPause runs last in every case.
     */
    public void onPause() {

        if (this.webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(this.webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }
        if (this.webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(this.webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }
        super.onPause();
    }

}
