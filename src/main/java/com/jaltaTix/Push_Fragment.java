/*
 * Shows the business's push messages as a list and opens one of them when it is tapped.
 * onCreateView sets the inherited base-fragment fields, loads the messages from
 * BizInfo.BizProperty into responseLevel, and then calls fillList to bind them. When a row is
 * tapped, its message is packed into a Bundle and the hosting extendLayouts activity swaps in the
 * detail fragment. A weakly held Handler shows apiError and goes back when it gets message 0. The
 * resume and pause callbacks pass the lifecycle on to the inherited webView and webViewAudio when
 * they exist.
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

import com.meldeto.PushAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Push_Fragment extends extendBaseFragment {

    ListView list;
    /**
     * The handler is static and holds this fragment only through a WeakReference, so a message
     * still in the queue does not keep the fragment reachable.
     */
    private final mainHandler handler = new mainHandler(this); // must have

    /**
     * The click handler reads responseLevel.get(position), so this list must keep the same order
     * as the rows the adapter shows.
     */
    ArrayList<com.biz.dataManagement.PTNotificationObject> responseLevel = new ArrayList<com.biz.dataManagement.PTNotificationObject>();

    PushAdapter adapter = null; // required

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frame_list, container, false);
        mainLayout = v;
        // The cast assumes the inflater's context is an Activity; the inherited helpers below use
        // this field.
        activity = (Activity) v.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        showNested(false);

        list = (ListView) mainLayout.findViewById(R.id.listBtnList);
        ColorDrawable devider = new ColorDrawable(
                appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        list.setDivider(devider);
        // The divider height is forced to 0, so rows touch and the themed divider colour is not
        // visible.
        list.setDividerHeight(0);

        // fillBundele runs first so that biz_mod_mod_name, modID, biz_id and biz_num_mod are ready
        // for the label and for the Bundle built on click.
        fillBundele();
        setMainLabel(biz_mod_mod_name);

        // responseLevel must be assigned before fillList, which wraps it in the adapter.
        responseLevel = BizInfo.BizProperty.get_push_messages(9999);
        fillList();
        fillCustData(false);
        return v;
    }

    /**
     * Fill List with responseLevel.
     */

    private void fillList() {

        adapter = new PushAdapter(activity, responseLevel,
                R.layout.personal_zone_push_layout);

        // Set the adapter for the dataList.
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Push_info_Fragment reads push_message, push_in_server, html and push_id from
                // this Bundle, so these key names must match in both classes.
                Bundle bundleToParent = new Bundle();
                bundleToParent.putString("Label", responseLevel.get(position)
                        .getHeader());
                bundleToParent.putString("Layout", "push");
                bundleToParent.putString("ms_view_type", "Push_info");
                bundleToParent.putString("modID", modID);
                bundleToParent.putString("biz_id", biz_id);
                bundleToParent.putString("biz_num_mod", biz_num_mod);
                bundleToParent.putString("biz_mod_mod_name", appHelpers.getSession("menu_label_397",
                        getActivity()));

                bundleToParent.putString("html", responseLevel.get(position).
                        getContentHTML());
                bundleToParent.putString("push_message", responseLevel.get(position).
                        getMessage());
                // The boolean is turned into the string "1" or "0"; Push_info_Fragment checks for
                // "0" to decide between rendering the HTML inline and loading it from the server.
                bundleToParent.putString("push_in_server", String.format("%s", responseLevel.get(position).
                        isPushInServer() ? 1 : 0));
                // String.format("%s", ...) turns the id into a string whatever type getPushId
                // returns.
                bundleToParent.putString("push_id", String.format("%s", responseLevel.get(position).
                        getPushId()));
                ((extendLayouts) getActivity()).changeFragment(bundleToParent,
                        true, R.anim.slide_in_left_animation,
                        R.anim.slide_in_left_animation, false);
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Do nothing for this case
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isScrolling stays true while the list moves; once it settles, the flag is
                // cleared and notifyDataSetChanged redraws the rows with the flag off.
                if (scrollState != SCROLL_STATE_IDLE) {
                    adapter.isScrolling = true;
                } else {
                    adapter.isScrolling = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        ((extendLayouts) getActivity()).closePB();

    }

    private static class mainHandler extends Handler {

        private final WeakReference<Push_Fragment> myClassWeakReference;

        public mainHandler(Push_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Push_Fragment>(
                    myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Push_Fragment myClass = myClassWeakReference.get();
            // The fragment may already be collected or detached from its activity; in that case
            // the message is dropped.
            if (myClass != null && myClass.getActivity() != null) {

                // what == 0 means an API error: apiError is shown as a toast and the screen goes
                // back.
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity,
                            (ViewGroup) myClass.activity
                                    .findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView and webViewAudio are inherited and stay null unless something on this screen
        // created them.
        if (webView != null) {
            webView.onResume();
        }
        if (webViewAudio != null) {
            webViewAudio.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            try {
                // WebView.onPause is called through reflection; any failure is only logged, and
                // only when the exception has a message.
                Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        if (webViewAudio != null) {
            try {
                // A separate try block lets the audio view be paused even if pausing the first
                // view threw.
                Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webViewAudio);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        // super.onPause runs after both web views have been paused.
        super.onPause();
    }

}
