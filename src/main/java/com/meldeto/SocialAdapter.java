/*
 * Shows a list of social-network posts as themed card rows and handles the like, retweet, share
 * and link taps on them. Each post is a map of string fields. getView fills a recycled row from
 * the post's map and the theme colours held in BizInfo. It picks icons and counters from the
 * adapter's network value or, for "combo", from each post's own network. Facebook likes publish
 * through SimpleFacebook and update the tapped row directly. Twitter favorites and retweets run on
 * background threads and post messages to mainHandler, which edits postList and redraws. When no
 * login exists, a tap passes the row index to Social_Fragment's login methods, with this adapter,
 * instead of acting.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.jaltaTix.Social_Fragment;
import com.global.T4JTwitterLoginActivity;
import com.talnonor.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Like;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@SuppressLint({"ParserError", "ParserError"})
public class SocialAdapter extends BaseAdapter{

    // Serves as the Context for the inflater, image loader, shared preferences, Facebook calls,
    // browser intents and the error toast layout.
    private Activity activity;
    // The constructor replaces this initial list with the caller's list object, so the adapter and
    // the caller share one list. Like and retweet updates written into its maps are visible to
    // both. getView reads name, story, caption, description, message, created_time, network,
    // fromid, type, status_type, mediaUrlString, videoSource and link with trim or equals, so each
    // of these keys must be present in every map.
    private LinkedList<HashMap<String, String>> postList = new LinkedList<>();
    private LayoutInflater inflater = null;
    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false;
    // When it equals "combo", each row picks a fixed per-network icon. Any other value loads the
    // post's fromid as the icon image instead.
    public String network;
    // Written by the Twitter worker threads just before they send message 0, and read by the
    // handler to fill the error toast. It is only overwritten when the exception carries a
    // message, so otherwise the toast repeats whatever text was stored last.
    private String apiError="";
    // Row index of the most recent like or retweet tap, passed to the fragment's login methods so
    // the action can be tied back to that row.
    private int lastIndex=0;
    // Each like or retweet tap sets lastIndex and lastView; a Facebook like reads lastView when it
    // starts. All rows share this one pair.
    private View lastView;
    // Built with Handler's no-argument constructor, so it runs messages on the Looper of the
    // thread that creates the adapter. The Twitter worker threads never touch postList counts or
    // views themselves; they post here, so the map edits and notifyDataSetChanged happen on that
    // thread.
    private final mainHandler handler = new mainHandler(this);
	public boolean isScrolling;
	private Social_Fragment masterFragment;
    private String themeName;

    // The nested class is static and holds the adapter only through a WeakReference, so queued
    // messages don't keep the adapter reachable. Messages that arrive after the adapter has been
    // collected are dropped by the null check.
    private  static  class mainHandler extends Handler{
        private final WeakReference<SocialAdapter> myClassWeakReference;
        public mainHandler(SocialAdapter myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }
        @Override
        public void handleMessage(Message msg) {
            final SocialAdapter myClass = myClassWeakReference.get();
            if (myClass!=null) {
                // Message codes: 0 shows apiError as an error toast, 1 toggles the like on the row
                // given in arg1, and 2 records a retweet on the row given in arg1.
                if (msg.what == 0) {
                    // Shows apiError using the activity's custom toast layout, with "error" as the
                    // message style.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == 1) {
                    // If the count is missing or not a number, the
                    // empty catch is reached and the row is left unchanged.
                    try {
                        int index = msg.arg1;
                        int likesCount = Integer.valueOf(myClass.postList.get(index).get("likesCount"));
                        // A like that is already set is undone and one that isn't is set, so each
                        // message 1 flips the row's state once.
                        if (Boolean.valueOf(myClass.postList.get(index).get("selfLike").equals("yes"))) {
                            myClass.postList.get(index).put("selfLike", "no");
                            // The count is not allowed below zero. Example: likesCount "0" with
                            // selfLike "yes" becomes selfLike "no" and stays "0".
                            if (likesCount> 0) {
                                likesCount--;
                            }

                        } else {
                            // Example: likesCount "12" with selfLike "no" becomes "13" with
                            // selfLike "yes", and the list redraws with the new text and colour.
                            myClass.postList.get(index).put("selfLike", "yes");
                            likesCount++;
                        }
                        myClass.postList.get(index).put("likesCount", String.valueOf(likesCount));
                        myClass.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                if (msg.what == 2) {
                    try {
                        int index = msg.arg1;
                        // A retweet is only counted once. If selfTweet is already "yes", the
                        // message changes nothing. Example: tweetCount "4" with selfTweet "no"
                        // becomes "5" and "yes".
                        int tweetCount = Integer.valueOf(myClass.postList.get(index).get("tweetCount"));
                        if (myClass.postList.get(index).get("selfTweet").equals("no")) {
                            myClass.postList.get(index).put("selfTweet", "yes");
                            tweetCount++;
                            myClass.postList.get(index).put("tweetCount", String.valueOf(tweetCount));
                            myClass.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
    // Stores the caller's list, network and fragment, and reads the theme name once.
    // BizInfo.BizProperty.themeObject must already be set, or the last line throws before the
    // adapter exists.
    public SocialAdapter(Activity pActivity, LinkedList<HashMap<String, String>> pPostList,String pNetwork, Social_Fragment pMasterFragment) {
        activity = pActivity;
        postList = pPostList;
        network=pNetwork;
        masterFragment=pMasterFragment;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
        themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position rather than the post map, so code that needs the post data must
        // index postList itself.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // Caches the views of one row layout so a recycled row skips findViewById. It is stored as the
    // row's tag on inflate and read back through getTag on reuse.
    public static class ViewHolder {
        TextView postHeader;
        TextView postTime;
        TextView postText;
        TextView fbLikes;
        TextView tweetLikes;
        TextView postLink;
        ImageView postImage;
        ImageView postIcon;
        ImageView play;
        ImageView share;
        ImageView likeIcon;
        ImageView retweetIcon;
        ImageView yelpLikeImg;
        LinearLayout saparator3;
        LinearLayout vSaparetor2;
        LinearLayout vSaparetor3;
        LinearLayout vSaparetor1;
        CardView card_view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled across posts of different networks, so every visibility, text, colour
        // and listener that one network sets must be set again or reset for the others. The code
        // does this with the resets before the network switch.
        View vi = convertView;
        final ViewHolder rowHolder;
        if (convertView == null) {
            // Inflates with attachToRoot false because the ListView attaches the returned row
            // itself.
            vi = inflater.inflate(R.layout.layout_social, parent, false);
            rowHolder = new ViewHolder();
            rowHolder.postHeader = (TextView) vi.findViewById(R.id.postHeader);// title
            rowHolder.postTime = (TextView) vi.findViewById(R.id.postTime);
            rowHolder.postText= (TextView) vi.findViewById(R.id.postText);
            rowHolder.fbLikes= (TextView) vi.findViewById(R.id.fbLikes);
            rowHolder.share= (ImageView) vi.findViewById(R.id.share);
            rowHolder.tweetLikes= (TextView) vi.findViewById(R.id.tweetLikes);
            rowHolder.postLink= (TextView) vi.findViewById(R.id.postLink);
            rowHolder.postImage= (ImageView) vi.findViewById(R.id.postImage);
            rowHolder.postIcon= (ImageView) vi.findViewById(R.id.postIcon);
            rowHolder.yelpLikeImg= (ImageView) vi.findViewById(R.id.yelpLikeImg);
            rowHolder.play= (ImageView) vi.findViewById(R.id.play);
            rowHolder.share= (ImageView) vi.findViewById(R.id.share);
            rowHolder.likeIcon= (ImageView) vi.findViewById(R.id.likeIcon);
            rowHolder.retweetIcon= (ImageView) vi.findViewById(R.id.retweetIcon);
            rowHolder.saparator3= (LinearLayout) vi.findViewById(R.id.saparator3);
            rowHolder.vSaparetor3= (LinearLayout) vi.findViewById(R.id.vSaparetor3);
            rowHolder.vSaparetor2= (LinearLayout) vi.findViewById(R.id.vSaparetor2);
            rowHolder.vSaparetor1= (LinearLayout) vi.findViewById(R.id.vSaparetor1);
            rowHolder.card_view= (CardView) vi.findViewById(R.id.card_view);
            vi.setTag(rowHolder);
        } else rowHolder = (ViewHolder) vi.getTag();
        //set design
        rowHolder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        rowHolder.saparator3.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        rowHolder.vSaparetor3.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        rowHolder.vSaparetor2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        rowHolder.vSaparetor1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        rowHolder.postTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        //set header
        String headline = String.format("%s", postList.get(position).get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        if (!postList.get(position).get("story").equals("")) {
            headline = String.format("%s", postList.get(position).get("story").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        }
        rowHolder.postHeader.setText(headline);
        rowHolder.postHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        //set post text
        String postBody = "";
        if (!postList.get(position).get("caption").trim().equals("")) {
            postBody = String.format("%s%s", postBody, postList.get(position).get("caption").trim());
        }
        if (!postList.get(position).get("description").trim().equals("")) {
            String nl="<br>";
            if (postBody.equals("")) {nl="";}
            postBody = String.format("%s%s%s", postBody,nl, postList.get(position).get("description").trim());
        }
        if (!postList.get(position).get("message").trim().equals("")) {
            String nl="<br>";
            if (postBody.equals("")) {nl="";}
            postBody = String.format("%s%s%s", postBody, nl, postList.get(position).get("message").trim());
        }
        String txt= postBody.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        // Html.fromHtml with a flags argument exists from API 24 (N). Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rowHolder.postText.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        } else {
            rowHolder.postText.setText(Html.fromHtml(txt));
        }
        rowHolder.postText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        //set time
        if (!postList.get(position).get("created_time").equals("")) {
            // created_time is read as seconds and multiplied by 1000 to get milliseconds for
            // comparison with the current time. Example: 1,000 becomes 1,000,000. A value that is
            // not a number throws NumberFormatException here.
            Long date1 = (Long.valueOf(postList.get(position).get("created_time")) * 1000L);
            Long date2 = new Date().getTime();
            String diff = appHelpers.printDifference(date1, date2);
            rowHolder.postTime.setText(diff);
        } else {
            rowHolder.postTime.setText("");
        }
        //set icons
        if (network.equals("combo")){
            switch (postList.get(position).get("network")){
                case "facebook":
                    rowHolder.postIcon.setBackgroundResource(R.drawable.facebook_s);
                    break;
                case "twitter":
                    rowHolder.postIcon.setBackgroundResource(R.drawable.twitter_s);
                    break;
                case "instagram":
                    rowHolder.postIcon.setBackgroundResource(R.drawable.instagram_s);
                    break;
                case "googleplus":
                    rowHolder.postIcon.setBackgroundResource(R.drawable.googleplus_s);
                    break;
                case "yelp":
                    rowHolder.postIcon.setBackgroundResource(R.drawable.yelp_s);
                    break;
                default:
                    // An unrecognised network name in combo mode falls back to treating fromid as
                    // an image address.
                    imageLoader.DisplayLiveImage(postList.get(position).get("fromid"), activity, rowHolder.postIcon,26,26);
                    break;
            }
        }else {
            if (!postList.get(position).get("fromid").trim().equals("")) {
                switch (postList.get(position).get("network")) {
                    case "facebook":
                        // Facebook posts build the sender's picture address from fromid. Other
                        // networks use fromid as the image address directly.
                        imageLoader.DisplayLiveImage(String.format("https://graph.facebook.com/%s/picture", postList.get(position).get("fromid")), activity, rowHolder.postIcon,26,26);
                        break;
                    default:
                        imageLoader.DisplayLiveImage(postList.get(position).get("fromid"), activity, rowHolder.postIcon,26,26);
                        break;
                }
            }
        }
        //set image
        if (postList.get(position).get("type").trim().equals("photo") || (postList.get(position).get("type").trim().equals("video") && postList.get(position).get("status_type").trim().equals("added_video") && !postList.get(position).get("mediaUrlString").trim().equals(""))) {
            imageLoader.DisplayLiveFullImage(postList.get(position).get("mediaUrlString").trim(), activity, rowHolder.postImage);
            rowHolder.postImage.setVisibility(View.VISIBLE);
        } else {
            rowHolder.postImage.setVisibility(View.GONE);
        }
        //set play button
        if (postList.get(position).get("type").trim().equals("video") && postList.get(position).get("status_type").trim().equals("added_video") && !postList.get(position).get("videoSource").trim().equals("")) {
            rowHolder.play.setVisibility(View.VISIBLE);
        } else {
            rowHolder.play.setVisibility(View.GONE);
        }
        //set post link
        if (postList.get(position).get("type").trim().equals("link")||(!postList.get(position).get("link").trim().equals("")&&(postList.get(position).get("network").equals("twitter")||postList.get(position).get("network").equals("yelp")))) {
            rowHolder.postLink.setText(postList.get(position).get("link").trim());
            rowHolder.postLink.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            rowHolder.postLink.setPaintFlags(rowHolder.postLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The URL travels in the view's tag, so the click handler always opens the link of the
            // post currently bound to this row.
            rowHolder.postLink.setTag(postList.get(position).get("link").trim());
            rowHolder.postLink.setVisibility(View.VISIBLE);
            rowHolder.postLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = v.getTag().toString();
                    if (url != null) {
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = String.format("http://%s", url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(browserIntent);
                    }
                }
            });
        } else {
            rowHolder.postLink.setText("");
            rowHolder.postLink.setVisibility(View.GONE);
        }
        //set share
        rowHolder.share.setTag(position);
        rowHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position=(int) v.getTag();
                // Rebuilds the headline and body as getView does, but joins the parts with "\n"
                // instead of <br>, because this text goes into a share message rather than an HTML
                // view.
                String headline = String.format("%s", postList.get(position).get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                if (!postList.get(position).get("story").equals("")) {
                    headline = String.format("%s", postList.get(position).get("story").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                String postString = headline;
                String postBody = "";
                if (!postList.get(position).get("caption").trim().equals("")) {
                    postBody = String.format("%s%s", postBody, postList.get(position).get("caption").trim());
                }
                if (!postList.get(position).get("description").trim().equals("")) {
                    String nl="\n";
                    if (postBody.equals("")) {nl="";}
                    postBody = String.format("%s%s%s", postBody, nl, postList.get(position).get("description").trim());
                }
                if (!postList.get(position).get("message").trim().equals("")) {
                    String nl="\n";
                    if (postBody.equals("")) {nl="";}
                    postBody = String.format("%s%s%s", postBody, nl, postList.get(position).get("message").trim() );
                }
                // onlyBody is the text without link or media, with "<br />" converted to the
                // system line separator. It is the base for the short share text.
                String onlyBody=postBody.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("<br />", System.getProperty("line.separator"));
                // URL starts with a line separator, so its length counts that separator. An empty
                // link still gives a separator-only URL.
                String URL=String.format("%s%s",System.getProperty("line.separator"),postList.get(position).get("link"));
                int urlLength=URL.length();
                // The full share text is the body, then the link, then the photo address for
                // photos or the video source for added_video posts.
                postBody = String.format("%s%s%s%s", postBody,System.getProperty("line.separator"),URL,System.getProperty("line.separator"));
                if (postList.get(position).get("type").trim().equals("photo") && !postList.get(position).get("mediaUrlString").trim().equals("")) {
                    postBody = String.format("%s%s%s%s",postBody,System.getProperty("line.separator"), postList.get(position).get("mediaUrlString").trim(),System.getProperty("line.separator"));
                }
                if (postList.get(position).get("type").trim().equals("video") && postList.get(position).get("status_type").trim().equals("added_video") && !postList.get(position).get("videoSource").trim().equals("")) {
                    postBody = String.format("%s%s%s", postBody, System.getProperty("line.separator"),postList.get(position).get("videoSource").trim());
                }
                final String pBody=postBody.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("<br />", System.getProperty("line.separator"));
                String shortBody=onlyBody+URL;
                if (!onlyBody.equals("")) {
                    // shortBody keeps the link whole and, when the link allows, stays under 140
                    // characters. URL includes
                    // its leading line separator. Example: a 150-character body and a 24-character
                    // URL give 174, which is over 140. The body is cut to 139 - 24 = 115
                    // characters, so the result is 139 long.
                    if ((onlyBody.length() + urlLength) > 140) {
                        shortBody = onlyBody.substring(0, Math.max(0, 139 - urlLength)) + URL;
                    }
                }

                // Passes the headline, the full text, the shortened text and the link separately,
                // so appHelpers.onShareClick can choose which one to use.
                appHelpers.onShareClick(activity, postString, pBody, shortBody, URL);



            }
        });
        //set like button

        String LikeColor="#c9c9c9";
        // Resets the count colour to the fixed grey on every bind, because Twitter rows recolour
        // this same view and the row may be recycled.
        rowHolder.fbLikes.setTextColor(Color.parseColor(LikeColor));
        rowHolder.vSaparetor3.setVisibility(View.GONE);
        rowHolder.retweetIcon.setVisibility(View.GONE);
        // Clears any like handler left by a Facebook or Twitter row, so recycled Instagram,
        // Google+ or Yelp rows don't react to taps on the icon.
        rowHolder.likeIcon.setOnClickListener(null);
        switch (postList.get(position).get("network"))
        {
            case "facebook":
                rowHolder.yelpLikeImg.setVisibility(View.GONE);
                rowHolder.tweetLikes.setVisibility(View.GONE);
                rowHolder.fbLikes.setVisibility(View.VISIBLE);
                rowHolder.fbLikes.setText(String.format("%s Likes",postList.get(position).get("likesCount")));
                rowHolder.likeIcon.setTag(position);
                rowHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position= (int) v.getTag();
                        lastIndex=position;
                        lastView=rowHolder.fbLikes;
                        // When a Facebook session exists, the like publishes at once. Otherwise
                        // the fragment receives this adapter and the row index to start a login.
                        if (SimpleFacebook.getInstance(activity).isLogin()) {
                            doLike(position);
                        }else{
                            masterFragment.loginFacebook(SocialAdapter.this,lastIndex);

                        }
                    }
                });
                // Each themed icon is loaded from the theme's base URL and template folder, with
                // its file name, a "theme/<name>" folder argument, colour3 as tint and a 24 by 24
                // size.
                imageLoader.DisplaySVG(String.format("%s/templates/%s/facebook_like.svg", appHelpers.getSession("themeUrl", activity),themeName) ,"facebook_like.svg", rowHolder.likeIcon, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                break;
            case "twitter":
                rowHolder.yelpLikeImg.setVisibility(View.GONE);
                rowHolder.tweetLikes.setVisibility(View.VISIBLE);
                rowHolder.fbLikes.setVisibility(View.VISIBLE);
                rowHolder.vSaparetor3.setVisibility(View.VISIBLE);
                rowHolder.retweetIcon.setVisibility(View.VISIBLE);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/retweet.svg", appHelpers.getSession("themeUrl", activity),themeName),"retweet.svg", rowHolder.retweetIcon, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/facebook_like.svg", appHelpers.getSession("themeUrl", activity),themeName),"facebook_like.svg", rowHolder.likeIcon, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                // The user's own retweets and likes are drawn in theme colour3. Others use
                // transColor of colour2, so the count text shows the user's own state at a glance.
                int retweetColor=appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
                if (postList.get(position).get("selfTweet").equals("yes")) {
                    retweetColor=Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
                }
                int likeColor=appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
                if (postList.get(position).get("selfLike").equals("yes")) {
                    likeColor=Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
                }
                rowHolder.fbLikes.setText(String.format("%s Likes", postList.get(position).get("likesCount")));
                rowHolder.fbLikes.setTextColor(likeColor);
                rowHolder.tweetLikes.setText(String.format("%s Retweets ", postList.get(position).get("tweetCount")));
                rowHolder.tweetLikes.setTextColor(retweetColor);
                rowHolder.likeIcon.setTag(position);
                rowHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position= (int) v.getTag();
                        lastIndex=position;
                        lastView=rowHolder.fbLikes;
                        try {
                            // The presence of oauth_token in the private "twitter_oauth"
                            // preferences decides whether a login is needed. The last argument, 1
                            // here and 2 for retweets, tells loginTwitter which action the tap was
                            // for.
                            SharedPreferences prefs = activity.getSharedPreferences(
                                    "twitter_oauth", 0);
                            if (prefs.getString("oauth_token", null) == null) {
                                masterFragment.loginTwitter(SocialAdapter.this,lastIndex,1);
                            }else{
                                twitterFavorite(position);
                            }
                        }catch (Exception ex){}
                    }
                });
                rowHolder.retweetIcon.setTag(position);
                rowHolder.retweetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position= (int) v.getTag();
                        lastIndex=position;
                        lastView=rowHolder.tweetLikes;
                        try {
                            SharedPreferences prefs = activity.getSharedPreferences(
                                    "twitter_oauth", 0);
                            if (prefs.getString("oauth_token", null) == null) {
                                masterFragment.loginTwitter(SocialAdapter.this,lastIndex,2);
                            }else{
                                twitterRetweet(position);
                            }
                        }catch (Exception ex){}
                    }
                });

                break;
            case "instagram":
                rowHolder.yelpLikeImg.setVisibility(View.GONE);
                rowHolder.tweetLikes.setVisibility(View.GONE);
                rowHolder.fbLikes.setVisibility(View.VISIBLE);
                // Instagram rows only show the count and icon. No tap handler is attached, since
                // the reset above cleared it.
                rowHolder.fbLikes.setText(String.format("%s Likes",postList.get(position).get("likesCount")));
                imageLoader.DisplaySVG(String.format("%s/templates/%s/favorite.svg", appHelpers.getSession("themeUrl", activity),themeName) ,"favorite.svg", rowHolder.likeIcon, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                break;
            case "googleplus":
                rowHolder.yelpLikeImg.setVisibility(View.GONE);
                rowHolder.tweetLikes.setVisibility(View.GONE);
                rowHolder.fbLikes.setVisibility(View.VISIBLE);
                // Google+ rows show the bare count without the "Likes" suffix.
                rowHolder.fbLikes.setText(postList.get(position).get("likesCount"));
                imageLoader.DisplaySVG(String.format("%s/templates/%s/google_add.svg", appHelpers.getSession("themeUrl", activity),themeName) ,"google_add.svg", rowHolder.likeIcon, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                break;
            case "yelp":
                rowHolder.yelpLikeImg.setVisibility(View.VISIBLE);
                rowHolder.tweetLikes.setVisibility(View.GONE);
                rowHolder.fbLikes.setVisibility(View.VISIBLE);
                rowHolder.fbLikes.setText(String.format("%s Likes", postList.get(position).get("likesCount")));
                // Yelp rows also load the post's rating image from rateimg at 166 by 30.
                imageLoader.DisplayLiveImage(postList.get(position).get("rateimg"), activity, rowHolder.yelpLikeImg, 166, 30);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/favorite.svg", appHelpers.getSession("themeUrl", activity),themeName), "favorite.svg", rowHolder.likeIcon,String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),24,24);
                break;
            default:
                break;
        }
        // Every row gets the share icon at 18 by 18, whatever its network.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity),themeName),"share.svg", rowHolder.share, String.format("theme/%s",themeName),BizInfo.BizProperty.themeObject.getBiz_theme_color3(),18,18);

        return vi;
    }

    // Publishes a Facebook like on the row's object_id. The update on success goes to this
    // position and to the likes text of the row tapped for it.
    public void doLike(final int position){
        // The likes view is captured now, so the success callback updates the view that was
        // current when the like started even if lastView changes later.
        final TextView fbLikes = (TextView) lastView;
        String postId=postList.get(position).get("object_id");
        Like like = new Like.Builder().build();
        // This profile request only logs the user's id. The like below does not wait for it.
        SimpleFacebook.getInstance(activity).getProfile(new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                Log.i("hh", "My profile id = " + profile.getId());
            }
        });
        // The like is published on the post's object_id, not on the position.
        SimpleFacebook.getInstance(activity).publish(postId, like, new OnPublishListener() {
            @Override
            public void onComplete(String postId) {
                try
                {
                    int fbCount  =  Integer.valueOf(postList.get(position).get("likesCount"));
                    // The count and colour change only when the post is not yet liked, so a
                    // repeated success can't count twice. The map and the captured TextView are
                    // edited directly, without notifyDataSetChanged.
                    if (postList.get(position).get("selfLike").equals("no")){
                        postList.get(position).put("selfLike","yes");
                        fbCount=fbCount+1;
                        fbLikes.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                        fbLikes.setText(String.format("%s Likes", fbCount));
                        postList.get(position).put("likesCount", String.valueOf(fbCount));
                    }
                } catch (Exception ex) {

                }

            }

            @Override
            public void onFail(String reason) {
                Log.i("onFail",reason);
                // A failure mentioning a different Facebook user logs out and then logs in again.
                // The like itself is not published again by these callbacks.
                if (reason.contains("different Facebook user")){
                    SimpleFacebook.getInstance(activity).logout(new OnLogoutListener() {
                        @Override
                        public void onLogout() {
                            Log.i("Logout", "You are logged out");

                            SimpleFacebook.getInstance(activity).login(new OnLoginListener() {
                                @Override
                                    public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                                        Log.i("Login", "Logged in");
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
                    });
                }

            }

            @Override
            public void onException(Throwable throwable) {
                // String.valueOf keeps a null exception message from failing the log call; it logs
                // "null" instead.
                Log.i("onFail",String.valueOf(throwable.getMessage()));
            }
        });

    }

    //twitter

    public void twitterFavorite(final int position){

        // The twitter4j calls block on the network, so they run on a new thread. Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TwitterFactory factory = new TwitterFactory();
                Twitter twitter = factory.getInstance();
                twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                String tAccessToken = T4JTwitterLoginActivity.getAccessToken(activity);
                String tAccessTokenSecret = T4JTwitterLoginActivity.getAccessTokenSecret(activity);
                // If either stored token is null, the thread ends without sending any message, so
                // neither the row nor a toast changes.
                if (tAccessToken != null && tAccessTokenSecret != null) {
                    AccessToken accessToken = new AccessToken(tAccessToken, tAccessTokenSecret);
                    twitter.setOAuthAccessToken(accessToken);
                    try {
                        // The current selfLike chooses between removing and adding the favorite.
                        // Message 1 then flips the local state and count to match.
                        if (postList.get(position).get("selfLike").equals("yes")){
                            twitter.destroyFavorite(Long.valueOf(postList.get(position).get("object_id")));
                        }else{
                            twitter.createFavorite(Long.valueOf(postList.get(position).get("object_id")));
                        }
                        handler.obtainMessage(1, position, 0).sendToTarget();
                    } catch (TwitterException te) {
                        // Error code 139 gets the same message 1 as success, so the local like
                        // state still flips. Every other Twitter error goes to the toast.
                        if (te.getErrorCode() == 139) {
                            handler.obtainMessage(1, position, 0).sendToTarget();
                        } else {
                            if (te.getErrorMessage() != null) {
                                // Written on this worker thread and read later by the handler. The
                                // message queue orders the write before the toast read.
                                apiError = te.getErrorMessage();
                            }
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e.getMessage() != null) {
                            apiError = e.getMessage();
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();

    }

    public void twitterRetweet(final int position){

        new Thread(new Runnable() {
            @Override
            public void run() {
                TwitterFactory factory = new TwitterFactory();
                Twitter twitter = factory.getInstance();
                twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                // The stored tokens are passed straight to AccessToken, with no null check as in
                // twitterFavorite.
                AccessToken accessToken = new AccessToken(T4JTwitterLoginActivity.getAccessToken(activity), T4JTwitterLoginActivity.getAccessTokenSecret(activity));
                twitter.setOAuthAccessToken(accessToken);
                try {
                    // object_id must parse as a long. Otherwise the NumberFormatException is
                    // caught below and shown as an error toast.
                    twitter.retweetStatus(Long.valueOf(postList.get(position).get("object_id")));
                    handler.obtainMessage(2, position, 0).sendToTarget();
                } catch (TwitterException te) {
                    // Error code 327 is handled like success and sends message 2. Because message
                    // 2 counts a retweet only once, repeats don't raise the count.
                    if (te.getErrorCode() != 327) {
                        if (te.getErrorMessage() != null) {
                            apiError=te.getErrorMessage();
                        }
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.obtainMessage(2, position, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        apiError=e.getMessage();
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

}
