/*
 * Fetches the business's social posts on a worker thread and lists them. The handler's message 2
 * builds the list, and message 0 shows an error and goes back. A tapped row opens a Social_Info
 * view through changeFragment, with the whole post map in the bundle. SocialAdapter calls back
 * into loginFacebook or loginTwitter. The Twitter path saves the pending row and action in fields
 * until onActivityResult, because that result arrives later through the activity.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.biz.dataManagement.BizInfo;
import com.global.T4JTwitterLoginActivity;
import com.meldeto.SocialAdapter;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The business's social feed: its posts from the server in SocialAdapter rows. A tap opens the
 * post (Social_Info); a like or retweet without a signed-in account signs in first and then
 * repeats the action on the same row.
 */
public class Social_Fragment extends extendBaseFragment {

    /**
     * Request code for the Twitter sign-in activity; onActivityResult acts only on this code.
     */
    static final int TWITTER_LOGIN = 6;

    ListView list;
    private final mainHandler handler = new mainHandler(this);
    /**
     * Posts as field maps; this class reads the keys "network", "name" and "story".
     */
    LinkedList<HashMap<String, String>> responsePosts = new LinkedList<HashMap<String, String>>();
    SocialAdapter adapter = null;

    // The row waiting for the Twitter sign-in, and the action to repeat: 1 favourite, 2 retweet.
    private SocialAdapter twitterAdapter;
    private int twitterIndex;
    private int twitterAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_list, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        list = (ListView) mainLayout.findViewById(R.id.listBtnList);
        list.setDivider(new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2())));
        list.setDividerHeight(0);

        // When checkOnline returns 0, the fragment goes back at once without loading.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo() {
        setMainLabel(biz_mod_mod_name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connectivity is checked again on the worker thread; offline shows session
                    // text menu_label_230.
                    if (!appHelpers.isOnline(activity)) {
                        apiError = appHelpers.getSession("menu_label_230", activity);
                        handler.sendEmptyMessage(0);
                    } else {
                        responsePosts = appApi.get_social(biz_id, activity);
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Any exception from the fetch shows menu_label_85 and goes back.
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Posts of one network are shown with that network's rules; posts of several networks as
     * "combo", where each row carries its network's icon.
     */
    private void fillList() {
        // Example: networks facebook, facebook give "facebook"; facebook, twitter give "combo". An
        // empty list leaves "".
        String network = "";
        for (HashMap<String, String> post : responsePosts) {
            if (network.equals(""))
                network = post.get("network");
            else if (!network.equals(post.get("network")))
                network = "combo";
        }

        adapter = new SocialAdapter(activity, responsePosts, network, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes responsePosts directly, the same list the adapter was built
                // from.
                HashMap<String, String> post = responsePosts.get(position);
                String headline = post.get("name");
                // A non-empty story is used as the headline; otherwise the name is.
                if (!post.get("story").equals(""))
                    headline = post.get("story");
                // Unescapes backslash-quotes: It\'s becomes It's, and \" becomes ".
                headline = headline.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

                Bundle bundle = new Bundle();
                bundle.putString("Label", headline);
                bundle.putString("ms_view_type", "Social_Info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", headline);
                bundle.putSerializable("post_data", post);
                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        });
        ((extendLayouts) getActivity()).closePB();
    }

    /** Signs in to Facebook, then likes the row. */
    public void loginFacebook(final SocialAdapter pAdapter, final int index) {
        // Only onLogin acts; if the login is cancelled or fails, the row is left as it was.
        SimpleFacebook.getInstance(activity).login(new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                pAdapter.doLike(index);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String reason) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    /** Signs in to Twitter, then favourites (action 1) or retweets (action 2) the row. */
    public void loginTwitter(SocialAdapter pAdapter, int index, int action) {
        // Saved in fields because the result comes back later through onActivityResult; a second
        // call before then overwrites the pending row.
        twitterAdapter = pAdapter;
        twitterIndex = index;
        twitterAction = action;
        startActivityForResult(new Intent(activity, T4JTwitterLoginActivity.class), TWITTER_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any action other than 1 is treated as a retweet.
        if (requestCode == TWITTER_LOGIN && resultCode == Activity.RESULT_OK && twitterAdapter != null) {
            if (twitterAction == 1)
                twitterAdapter.twitterFavorite(twitterIndex);
            else
                twitterAdapter.twitterRetweet(twitterIndex);
        }
        // Cleared after every result, including a cancel or another request code, so a stale row
        // is never repeated.
        twitterAdapter = null;
    }

    private static class mainHandler extends Handler {
        private final WeakReference<Social_Fragment> myClassWeakReference;

        public mainHandler(Social_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Social_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Social_Fragment myClass = myClassWeakReference.get();
            // Messages arriving after the fragment has lost its activity are dropped; message 2
            // builds the list on the main thread.
            if (myClass != null && myClass.getActivity() != null) {
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 2) {
                    myClass.fillList();
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showNested(false);
    }
}
