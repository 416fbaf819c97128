/*
 * Shows a business's coupons in a pull-to-refresh list with two tabs. Tab 0 loads from the API and
 * tab 1 from the local database, and workingOnLocal records which one is active. fillData loads on
 * a worker thread into responseCouponsTemp, and mainHandler's message 2 swaps that list in and
 * calls fillList to build the adapter and listeners. Pulling down fetches with lastID and prepends
 * the results; scrolling to the end fetches with oldestID and appends them; both run only in API
 * mode. Tapping a row opens the coupon detail view with the coupon in a bundle. onPause writes
 * workingOnLocal back to the activity, which restores the tab next time.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meldeto.CouponsAdapter;
import com.meldeto.ListAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Coupons_Fragment extends extendBaseFragment {

    //========================== common VARIABLES ==========================
    private final mainHandler handler = new mainHandler(this);
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>(); // response
    /**
     * Filled by the worker thread in fillData. It becomes responseCoupons only when message 2 is
     * handled.
     */
    ArrayList<PTCouponObject> responseCouponsTemp = new ArrayList<PTCouponObject>(); // response for data temp
    /**
     * Rows behind the adapter, read with the newest at index 0. lastID comes from the first
     * element and oldestID from the last.
     */
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<PTCouponObject>(); // response
    CouponsAdapter adapterCoupons = null;
    PullAndLoadListView list;
    ListAdapter adapter = null;
    /**
     * Record id of the last element, passed to get_coupons when loading more at the end.
     */
    String oldestID = "";
    /**
     * Record id of the first element, passed to get_coupons on pull-to-refresh.
     */
    String lastID = "";
    private TabLayout allTabs;
    int position;

    //==========================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainLayout = inflater.inflate(R.layout.frame_cupon, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        // Restores the source chosen last time; onPause copies it back to the activity.
        workingOnLocal = ((extendLayouts) getActivity()).workingOnLocal;

        showNested(false);

        // set list
        list = (PullAndLoadListView) mainLayout.findViewById(R.id.listCoupons);

        //===============================
        allTabs = (TabLayout) mainLayout.findViewById(R.id.tabs);

        // The second argument selects the tab matching workingOnLocal. The selection listener is
        // attached afterwards, so this initial selection starts no load; fillInfo does that.
        allTabs.addTab(allTabs.newTab().setText(appHelpers.getSession("menu_label_115",activity)),workingOnLocal == 0);
        allTabs.addTab(allTabs.newTab().setText(appHelpers.getSession("menu_label_114",activity)),workingOnLocal == 1);

        // Add background color
        allTabs.setSelectedTabIndicatorColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Theme color 1 is passed to transColor with "99" for the tab background.
        allTabs.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1(), "99"));

        // text color tabs
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_selected}, // not selected
        };

        // Both states use theme color 2, so selected and unselected tab text look the same.
        int[] colors = new int[]{Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()),
                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2())
        };

        ColorStateList myList = new ColorStateList(states, colors);
        allTabs.setTabTextColors(myList);

        //===============================
        // Set the listener that will be notified
        allTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 needs connectivity. When offline, it shows an error and selects tab 1, and
                // that selection re-enters this listener as case 1, switching to the database and
                // loading.
                int position = tab.getPosition();
                switch (position) {
                    case 0:

                        boolean isOnline = appHelpers.isOnline(activity);
                        if (isOnline == false) {
                            appHelpers.mess(activity, (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),
                                    appHelpers.getSession("menu_label_230", activity), "error");
                            setDefaultState(1);
                        } else {
                            workingOnLocal = 0;
                            fillData();
                        }
                        break;

                    case 1:
                        // The database tab loads without any connectivity check.
                        workingOnLocal = 1;
                        fillData();
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A zero result navigates back. Otherwise the bundle is read before the first load.
        int canProceed = checkOnline();
        if (canProceed != 0) {
            fillBundele();
            fillInfo();
        } else {
            // Go Back
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }

    //==========================================================================
    private void fillInfo() {

        //set label
        setMainLabel(biz_mod_mod_name);

        // call api
        if (!appHelpers.isOnline(activity)) {
            // Offline forces database mode and selects tab 1 so the tab row matches the source
            // used.
            workingOnLocal = 1;
            setDefaultState(1);
        }
        fillData();


    } //end fillInfo
    //==========================================================================
    private void fillData() {
        // start pb
        if (((extendLayouts) getActivity()).pd != null) {
            if (!((extendLayouts) getActivity()).pd.isShowing()) {
                ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "",
                        appHelpers.getSession("menu_label_26", getActivity()), true, false);
            }
        }

        new Thread(new Runnable() {
            public void run() {
                try {

                    // The source is chosen from workingOnLocal as it stands when the thread runs.
                    if (workingOnLocal == 0) {
                        // The background thread writes only to responseCouponsTemp. The adapter's
                        // list is swapped on the main thread in message 2.
                        responseCouponsTemp = appApi.get_coupons(biz_id,"","","",activity);
                    } else {
                        // The local list comes from the host activity's database helper.
                        responseCouponsTemp = ((extendLayouts) getActivity()).get_coupons_db(biz_id);
                    }

                    // Message 2 swaps in the loaded list and builds the view.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    // Any failure from either source shows this error and navigates back through
                    // message 0.
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    } //end fillData
    //==========================================================================
    private void fillList() {

        //get the first and last id
        if (responseCoupons != null && responseCoupons.size() > 0){
            // Both cursors are taken from the fresh list. With an empty list they keep their
            // previous values.
            lastID = responseCoupons.get(0).getRecordId();
            oldestID = responseCoupons.get(responseCoupons.size()-1).getRecordId();
        }

        //===============================
        // set adapters ---------------------------------------------
        adapterCoupons = new CouponsAdapter(activity, responseCoupons);
        adapterCoupons.workingOn = workingOnLocal;
        list.setAdapter(adapterCoupons);

        // set on click on one row
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int index, long arg3) {

                // Row indexes are one ahead of responseCoupons, so row 1 is element 0.
                position = index - 1;
                Bundle bundle = new Bundle();
                // The detail view receives the trimmed header as its label.
                bundle.putString("Label", responseCoupons.get(position).getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Coupons_Info");
                bundle.putInt("workingOnLocal", workingOnLocal);
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                // The two regexes replace an escaped quote with a bare one, so a header stored as
                // It\'s becomes It's, and \" becomes ".
                bundle.putString("biz_mod_mod_name", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                // The whole coupon object travels in the bundle, so the detail view needs no new
                // lookup.
                bundle.putSerializable("coupon_data", responseCoupons.get(position));

                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        });

        //===============================
        // swipe refersh
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            // Each pull starts a new task instance.
            @Override
            public void onRefresh() {
                // Do work to refresh the list here.
                new PullToRefreshDataTask().execute();
            }
        });
        //===============================
        // swipe up last one
        list.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            // Each load-more request starts a new task instance.
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                // here
                new LoadMoreDataTask().execute();
            }
        });

        //===============================
        // End pb
        ((extendLayouts) getActivity()).closePB();
    }// end fillList
    //==========================================================================
    private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
        // Held per task so overlapping tasks keep their own results.
        private ArrayList<PTCouponObject> responseCouponsNew = null;

        /**
         * An exception ends the task with responseCouponsNew still null, so onPostExecute only
         * resets the refresh indicator.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Offline, responseCouponsNew is null, so nothing is merged and only the cursor is
            // reread.
            if (!this.isCancelled()) {
                try {
                    // get newer coupons

                    if (workingOnLocal == 0) {

                        //if 0 ==online
                        responseCouponsNew = appApi.get_coupons(biz_id,lastID,"","",activity);
                    } else {

                        //if 1 ==offline
                        responseCouponsNew = null;
                    }
                } catch (Exception e) {
                    return null;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Inserting at index i keeps the fetched order at the front; new [A,B] over existing
            // [C,D] gives [A,B,C,D].
            if (responseCouponsNew != null && responseCouponsNew.size()>0) {
                for (int i = 0; i < responseCouponsNew.size(); i++) {
                    responseCoupons.add(i, responseCouponsNew.get(i));
                }
            }

            //get the newest ID
            if (responseCoupons != null && responseCoupons.size() > 0){
                // lastID moves to the new first element, so the next pull starts from it.
                lastID = responseCoupons.get(0).getRecordId();
            }
            adapterCoupons.notifyDataSetChanged();
            // Clears the pull-to-refresh indicator whether or not rows were added.
            list.onRefreshComplete();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // On cancellation only the indicator is reset, and no rows change.
            list.onLoadMoreComplete();
        }
    }
    //==========================================================================
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        // Held per task so overlapping tasks keep their own results.
        private ArrayList<PTCouponObject> responseCouponsNew = null;

        @Override
        protected Void doInBackground(Void... params) {
            if (!this.isCancelled()) {
                try {
                    // get older coupons

                    if (workingOnLocal == 0) {

                        //if 0 ==online
                        responseCouponsNew = appApi.get_coupons(biz_id,"",oldestID,"",activity);
                    } else {

                        //if 1 ==offline
                        responseCouponsNew = null;
                    }
                } catch (Exception e) {
                    return null;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (responseCouponsNew != null && responseCouponsNew.size()>0) {
                for (int i = 0; i < responseCouponsNew.size(); i++) {
                    // Appends in fetched order; existing [C,D] plus [E,F] gives [C,D,E,F].
                    responseCoupons.add(responseCouponsNew.get(i));
                }
            }

            //get the lowest  ID
            if (responseCoupons != null && responseCoupons.size() > 0){
                // oldestID moves to the new last element, so the next load-more continues from it.
                oldestID = responseCoupons.get(responseCoupons.size()-1).getRecordId();
            }
            adapterCoupons.notifyDataSetChanged();
            list.onLoadMoreComplete();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Clears the load-more indicator so the list can request again.
            list.onLoadMoreComplete();
        }
    }

    //==========================================================================
    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are queued. Messages
         * arriving after that are dropped.
         */
        private final WeakReference<Coupons_Fragment> myClassWeakReference;

        public mainHandler(Coupons_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Coupons_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {

            Coupons_Fragment myClass = myClassWeakReference.get();
            // An attached activity is also required, since every branch casts getActivity().
            if (myClass != null && myClass.getActivity() != null) {

                //==========================================================================
                if (msg.what == 0) {

                    // Message 0 shows apiError and navigates back.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError, "error");

                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }

                // Message 1 rebuilds from the current responseCoupons. Message 2 first swaps in the
                // freshly loaded list.
                if (msg.what == 1) {
                    myClass.fillList();
                }

                //==========================================================================
                if (msg.what == 2) {
                    // After this assignment both fields refer to the same list object. Later
                    // pull-to-refresh and load-more additions therefore go into that shared list.
                    myClass.responseCoupons = myClass.responseCouponsTemp;
                    myClass.fillList();
                }

                super.handleMessage(msg);
            }
        }
    } //end mainHandler
    //==========================================================================
    private void setDefaultState(int position) {

        // Selecting a tab that is not already selected fires the tab listener, which loads data
        // for it. An index with no tab does nothing.
        TabLayout.Tab selectedTab = allTabs.getTabAt(position);
        if (selectedTab != null) {
            selectedTab.select();
        }
    }

    //==========================================================================
    @Override
    public void onPause() {
        // WEBVIEW web browser
        if (webView != null) {
            // WebView.onPause is called by reflection on the inherited web view. A failure is only
            // logged, and only when it has a message.
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        if (webViewAudio != null) {
            // The same pause call is made on the audio web view.
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());

                }
            }
        }

        //-----------------------------------------------------
        ((extendLayouts) getActivity()).workingOnLocal = workingOnLocal;
        // Runs after workingOnLocal has been copied to the activity, where onCreateView reads it
        // to reselect the same tab.
        super.onPause();
    }
} // end class
