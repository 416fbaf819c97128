/*
 * Shows one level of a hierarchical menu as a list and lets the user open the next level or a
 * YouTube player. onCreateView sets up the list and, when checkOnline() is nonzero, reads the
 * bundle arguments and starts fillInfo; otherwise it asks the host activity to go back. fillInfo
 * does its work on a worker thread and reports to mainHandler with a message code. The handler
 * then calls fillList on its own thread, which builds the adapter and click listener from the rows
 * BizInfo.BizProperty holds for the current modID, ms_level_no and md_parent.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldeto.ListAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class List_Fragment extends extendBaseFragment  {

    ListView list;

    /**
     * Created together with the fragment, so it is bound to the looper of the thread that
     * constructs it; codes sent by the worker thread in fillInfo are handled on that thread.
     */
    private final mainHandler handler        = new mainHandler(this);



	/**
	 * Written by the worker thread in fillInfo with the result of appApi.get_levels when the
	 * online check does not return 2.
	 */
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();

    ListAdapter adapter = null;

	//////////////////////////////////////////////////////////////// onCreateView /////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        mainLayout = inflater.inflate(R.layout.frame_list, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;

		db = new dbUtils(activity);

		list = (ListView)mainLayout.findViewById(R.id.listBtnList);

		// The divider takes the theme's second color, but the height of 0 set just after keeps it
		// from taking any space.
		ColorDrawable devider = new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		list.setDivider(devider);
		list.setDividerHeight(0);

		// When checkOnline() returns 0 nothing is loaded; otherwise fillBundele runs first, before
		// fillInfo reads fields such as biz_id, modID, ms_level_no and md_parent.
		if(checkOnline() != 0){
			fillBundele();
			fillInfo();
		}else{
			((extendLayouts)getActivity()).globalGoBack(true);
		}

		return mainLayout;
	}


    ///////////////////////////////////////////// fill Info ////////////////////////////////////////////////////////////

    private void fillInfo(){

            setMainLabel(biz_mod_mod_name);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // A result of 2 skips the API call and sends code 1, so fillList uses what
                        // BizInfo.BizProperty already holds; any other result fetches levels first
                        // and then sends code 2.
                        if (checkOnline() == 2) {
                            handler.sendEmptyMessage(1);
                        } else {
                            responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
                            handler.sendEmptyMessage(2);
                        }

                    } catch (Exception e) {
                        // Any exception from the fetch stores the session label menu_label_85 as
                        // the error text and sends code 0, which shows it and leaves the screen.
                        apiError = appHelpers.getSession("menu_label_85", activity);
                        handler.sendEmptyMessage(0);
                    }

                }
            });
            // The thread is not kept anywhere; its only way back to the UI is the handler.
            t.start();
    }

    private void fillList(){


		ArrayList<PTBizLevelData> responseLevelList = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);

		Boolean displayAvatars = false;

		// Avatars are switched on for the whole adapter if at least one row has a non-empty icon,
		// e.g. icons "" and "a.png" give true.
		for(int i =0; i < responseLevelList.size(); i++) {
			PTBizLevelData oneItem = responseLevelList.get(i);
			if(!oneItem.getLd_icon().isEmpty()){
				displayAvatars = true;
			}
		}

		int elementLayout = R.layout.layout_list;

		// Modules "4" and "24" use the gallery row layout; every other module uses the plain list
		// layout.
		if(modID.equals("4") || modID.equals("24") ){
			elementLayout = R.layout.layout_gallery_list;
		}


        adapter = new ListAdapter(activity, responseLevelList, elementLayout);
		adapter.displayAvatar = displayAvatars;
		adapter.modID = modID;

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int index, long arg3) {



                // The list is read again from BizInfo.BizProperty at click time, so the clicked
                // index must still match a row in this fresh list.
                ArrayList<PTBizLevelData> btnLevelObject = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);

                // The child count is formatted to text before the test; a row whose count is "0"
                // ignores the click.
                String childCountStr = String.format("%s",btnLevelObject.get(index).getLd_childCount()).trim();



                    if (!childCountStr.equals("0")){
                        // Go to btnLevel Fragment page
						try {

							// A row whose next view type is YouTube opens a YouTubePlayer for its
							// child level instead of a new fragment.
							if (btnLevelObject.get(index).getLd_nextViewType().equals("YouTube")) {


								YouTubePlayer ytp = new YouTubePlayer();
								ytp.biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
								ytp.modID = String.format("%s", btnLevelObject.get(index).getLd_mod_id());
								// The child level is one below the clicked row: a row at level 2
								// with row id 37 gives ms_level_no "3" and md_parent "37".
								ytp.ms_level_no = String.valueOf(btnLevelObject.get(index).getLd_level_no()+1);
								ytp.md_parent = String.format("%s", btnLevelObject.get(index).getLd_row_id());
								ytp.getVideoId(activity);

							} else {


								Bundle bundle = new Bundle();
								bundle.putString("biz_id", biz_id);
								bundle.putString("biz_num_mod", biz_num_mod);
								bundle.putString("modID", String.format("%s",btnLevelObject.get(index).getLd_mod_id()));
								// Escaped quotes in the header are unescaped: the regex matches a
								// backslash followed by a quote, so It\'s becomes It's, and \"
								// becomes a plain double quote.
								bundle.putString("biz_mod_mod_name", btnLevelObject.get(index).getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
								bundle.putString("ms_level_no", String.valueOf(btnLevelObject.get(index).getLd_level_no() + 1));
								bundle.putString("md_parent", String.format("%s", btnLevelObject.get(index).getLd_row_id()));
								bundle.putString("ms_view_type", btnLevelObject.get(index).getLd_nextViewType());
								bundle.putString("fromMenu", "0");

								((extendLayouts) getActivity()).changeFragment(bundle, true, true);

							}
						} catch (Exception e) {
							// A failure while opening the next level is only printed, so the click
							// has no visible effect.
							e.printStackTrace();
						}


                    }


            }
        });

		((extendLayouts)getActivity()).closePB();
    }


    ///////////////////////////////////////////// on resume / on pause ////////////////////////////////////////////////////////////


    @Override
    public void onResume() {
        super.onResume();
        showNested(false);
    }


    @Override
    public void onPause() {

        if (webView != null) {
            try {
                // WebView.onPause is looked up and called by reflection on webView; a failure is
                // logged only when it has a message, and pausing continues.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }


        // The audio web view is paused the same way, whether or not the first one succeeded.
        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }

        // The superclass pause runs only after both web views have been paused.
        super.onPause();
    }


    ///////////////////////////////////////////// main Handler ////////////////////////////////////////////////////////////

    private static class mainHandler extends Handler {
        /**
         * A weak reference, so messages still queued do not keep a destroyed fragment alive.
         */
        private final WeakReference<List_Fragment> myClassWeakReference;

        public mainHandler(List_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<List_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            List_Fragment myClass = myClassWeakReference.get();
            // Messages are dropped once the fragment has been collected or is no longer attached
            // to an activity.
            if (myClass != null && myClass.getActivity() != null) {



                // Code 0 shows apiError in the custom toast layout, then returns to the previous
                // screen.
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }

                if (msg.what == 1) {
                    myClass.fillList();
                }


                // Code 2 follows a fetch; errors while building the list are printed here, while
                // code 1 lets them propagate.
                if (msg.what == 2) {
					try {
						myClass.fillList();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }


                super.handleMessage(msg);
            }
        }
    }

}
