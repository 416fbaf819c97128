/*
 * Opens a YouTube video from a URL that is either passed in directly or taken from business level
 * data. That data is read from the favorites cache or fetched on a worker thread. Both entry
 * points first show a progress dialog. play takes the fifth slash-separated piece of the URL as
 * the video id and opens it through the vnd.youtube scheme when an app handles that. Otherwise it
 * opens the https watch page, shows a session-labelled error for bad input, and then dismisses the
 * dialog. A main-thread handler carries the worker's result back into play.
 */
package devTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    /**
     * These four must be set before getVideoId(Activity), which passes them to the level fetch or
     * to the cache lookup.
     */
    public String biz_id;
    public String modID;
    public String md_parent;
    public String ms_level_no;

    ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();

    private Activity activity = null;

    /**
     * Indeterminate, non-cancelable dialog shown by both getVideoId variants and dismissed by play
     * or by message 0.
     */
    public ProgressDialog pd;

    public String apiError;

    /**
     * Plays a known URL on the calling thread; play dismisses the dialog shown just before.
     */
    public void getVideoId(Activity pActivity, String pURL) {
        activity = pActivity;

        pd = ProgressDialog.show(activity, "", appHelpers.getSession("menu_label_26", activity), true, false);

        play(pURL);
    }

    /**
     * Finds the URL from level data on a worker thread: cached levels when the business is in
     * favorites (message 2), otherwise a fresh API call (message 1), and message 0 with a
     * session-labelled error on any exception.
     */
    public void getVideoId(final Activity pActivity) {
        activity = pActivity;

        pd = ProgressDialog.show(activity, "", appHelpers.getSession("menu_label_26", activity), true, false);

        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    //In favorites?
                    if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
                        handler.sendEmptyMessage(2); //load data from cache
                    } else {
                        //biz data
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), pActivity);
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public void play(String bizHTML) {
        String[] links = bizHTML.split("/");
        if (links.length > 4) {
            if (!links[4].equals("")) {
                Intent intent;
                try {
                    // Load the vnd.youtube url scheme with an intent
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + links[4]));

                    // Gets a list of apps that can handle this intent.
                    final PackageManager packageManager = activity.getPackageManager();
                    // Lists activities able to open the vnd.youtube URI; an empty list falls back
                    // to the https watch page.
                    final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (activities.size() == 0) {
                        // If there is no YouTube app installed, a video will be
                        // viewed in browser.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + links[4]));
                    } else {
                        // Load the Youtube url with extra string.
                        intent.putExtra("VIDEO_ID", links[4]);
                    }

                    // Open a youtube video using the desired intent.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Any failure while resolving or starting the intent shows the menu_label_77
                    // message instead.
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_77", activity), "error", 0, true);
                }
            } else {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_76", activity), "error", 0, true);
            }
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_76", activity), "error", 0, true);
        }
        //stop loading cycle
        try {
            //close progress dialog if open
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during construction on the constructing thread's looper, so the player should be
     * created on the main thread for play and the dialog calls to run there.
     */
    private final mainHandler handler = new mainHandler(this);

    /**
     * Holds the player weakly so queued messages do not keep it alive; messages that arrive after
     * it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<YouTubePlayer> myClassWeakReference;

        public mainHandler(YouTubePlayer myClassInstance) {
            myClassWeakReference = new WeakReference<YouTubePlayer>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            YouTubePlayer myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 0) { // api error
                    // The error path does not call play, so the dialog is dismissed here before
                    // the error is shown.
                    if (myClass.pd != null && myClass.pd.isShowing()) {
                        myClass.pd.dismiss();
                    }
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == 1) { //level 1 biz api
                    // Uses the first fetched level's big info as the video URL.
                    myClass.play(myClass.responseLevel.get(0).getLd_big_info());
                }
                if (msg.what == 2) { //level load from offline cache
                    // Reads the same level from the cached business data, keyed by the module,
                    // level number and parent ids.
                    myClass.play(((PTBizLevelData) BizInfo.BizProperty.get_biz_levelsWithParams(myClass.modID, myClass.ms_level_no, myClass.md_parent).get(0)).getLd_big_info());
                }
                super.handleMessage(msg);
            }
        }
    }
}
