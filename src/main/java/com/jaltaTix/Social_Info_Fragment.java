/*
 * Shows the detail page of one social-network post, passed in as a HashMap under the "post_data"
 * argument. displayMdia fills in the body text, headline, optional link, relative time, author
 * icon and per-network counters. For photo posts it shows a large image, and for some video posts
 * a video in the WebView. The app bar and top menu buttons are hidden while the page is resumed;
 * the app bar comes back on pause and the top buttons on detach. One myWebViewClient instance is
 * created per view and reused for the video player.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Date;
import java.util.HashMap;

public class Social_Info_Fragment extends extendBaseFragment {

    /**
     * Most keys are read with trim() or equals() and no null check, so the map must contain every
     * key that displayMdia reads for the post's network and type.
     */
    HashMap<String, String> transferData;

    /**
     * A single client instance is kept so that autoPlay can be set on it before it is attached to
     * the WebView.
     */
    extendBaseFragment.myWebViewClient mWebViewClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.layout_social_post, container, false);
        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;
        imageLoader = new myImageLoader(activity);

        fillBundele();

        Bundle arg = getArguments();
        // This is an unchecked cast; the argument must really be a HashMap of strings.
        transferData = (HashMap<String, String>) arg.getSerializable("post_data");

        showNested(false);
        hideAppBar();

        // always use same webViewClient
        mWebViewClient = new myWebViewClient();

        displayMdia();
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void displayMdia() {
        // type drives the final switch, and a switch on a null String throws a
        // NullPointerException.
        String type = transferData.get("type");

        ImageView postBigImage = (ImageView) mainLayout.findViewById(R.id.postBigImage);

        TextView postBigHeader = (TextView) mainLayout.findViewById(R.id.postBigHeader);
        webView = (WebView) mainLayout.findViewById(R.id.webViewPost);
        // The WebView and big image start hidden and cleared; only the photo and video cases below
        // make them visible again.
        webView.setVisibility(View.GONE);
        postBigImage.setVisibility(View.GONE);
        postBigImage.setImageDrawable(null);

        // caption, description and message are trimmed and joined with "<br>" only between
        // non-empty parts. For example, caption "A", description "" and message "C" give "A<br>C".
        String postBody = "";
        if (!transferData.get("caption").trim().equals("")) {
            postBody = String.format("%s%s", postBody, transferData.get("caption").trim());
        }
        if (!transferData.get("description").trim().equals("")) {
            String nl = "<br>";
            if (postBody.equals(""))
                nl = "";
            postBody = String.format("%s%s%s", postBody, nl, transferData.get("description").trim());
        }
        if (!transferData.get("message").trim().equals("")) {
            String nl = "<br>";
            if (postBody.equals(""))
                nl = "";
            postBody = String.format("%s%s%s", postBody, nl, transferData.get("message").trim());
        }

        // From API 24 the flagged fromHtml is used, and before that the single-argument form. Both
        // first strip the backslash from \' and \" so the quotes display plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            postBigHeader.setText(Html.fromHtml(postBody.
                    replaceAll("\\\\'", "'").
                    replaceAll("\\\\\"", "\""), Html.FROM_HTML_MODE_LEGACY));
        } else {
            postBigHeader.setText(Html.fromHtml(postBody.
                    replaceAll("\\\\'", "'").
                    replaceAll("\\\\\"", "\"")));
        }
        postBigHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The headline is the post's name unless story is non-empty. The story check is not
        // trimmed, so a story of "  " replaces the name with "".
        String headline = String.format("%s", transferData.
                get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        if (!transferData.get("story").equals(""))
            headline = String.format("%s", transferData.get("story").trim().
                    replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        TextView postHeader = (TextView) mainLayout.findViewById(R.id.postHeader);
        postHeader.setText(headline);
        postHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView postLink = (TextView) mainLayout.findViewById(R.id.postLink);
        // The link row appears for any type "link" post, or when a non-empty link comes from
        // twitter or yelp. In every other case it is hidden and emptied.
        if (transferData.get("type").trim().equals("link") || ((!transferData.get("link").trim().equals("")) &&
                (transferData.get("network").equals("twitter") || transferData.get("network").equals("yelp")))) {
            postLink.setText(transferData.get("link").trim());
            postLink.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            postLink.setPaintFlags(postLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The tag carries the URL, so the click listener reads it from the view rather than
            // from transferData.
            postLink.setTag(transferData.get("link").trim());
            postLink.setVisibility(View.VISIBLE);
            postLink.setOnClickListener(new View.OnClickListener() {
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
            postLink.setText("");
            postLink.setVisibility(View.GONE);
        }


        LinearLayout vSaparetor2 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor2);
        LinearLayout vSaparetor1 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor1);
        vSaparetor2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        vSaparetor1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView postTime = (TextView) mainLayout.findViewById(R.id.postTime);
        postTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (!transferData.get("created_time").equals("")) {
            // created_time is taken as seconds and multiplied by 1000 to get milliseconds.
            // Long.valueOf throws NumberFormatException if the value is not a whole number.
            Long date1 = Long.valueOf(transferData.get("created_time")) * 1000;
            Long date2 = new Date().getTime();

            // printDifference turns the post time and the current time into the text shown in
            // postTime.
            String diff2 = appHelpers.printDifference(date1, date2);
            postTime.setText(diff2);
        }

        ImageView postIcon = (ImageView) mainLayout.findViewById(R.id.postIcon);
        if (!transferData.get("fromid").trim().equals("")) {
            // For facebook, fromid is turned into a Graph picture URL; for any other network,
            // fromid is used as the image URL itself. Both are drawn at 26 by 26.
            switch (transferData.get("network")) {
                case "facebook":
                    imageLoader.DisplayLiveImage(String.format("https://graph.facebook.com/%s/picture",
                            transferData.get("fromid")), activity, postIcon, 26, 26);
                    break;
                default:
                    imageLoader.DisplayLiveImage(transferData.get("fromid"), activity, postIcon, 26, 26);
                    break;
            }

        }

        TextView fbLikes = (TextView) mainLayout.findViewById(R.id.fbLikes);
        fbLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView tweetLikes = (TextView) mainLayout.findViewById(R.id.tweetLikes);
        tweetLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // A network that matches no case leaves both counters without text. Only twitter makes
        // tweetLikes visible.
        switch (transferData.get("network")) {
            case "facebook":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));

                break;
            case "twitter":
                tweetLikes.setVisibility(View.VISIBLE);
                int retweetColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
                // selfTweet and selfLike equal to "yes" switch that counter to theme colour 3;
                // otherwise it keeps the translated colour 2.
                if (transferData.get("selfTweet").equals("yes")) {
                    retweetColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
                }
                int likeColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
                if (transferData.get("selfLike").equals("yes")) {
                    likeColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
                }
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                fbLikes.setTextColor(likeColor);
                tweetLikes.setText(String.format("%s Retweets ", transferData.get("tweetCount")));
                tweetLikes.setTextColor(retweetColor);
                break;
            case "instagram":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;
            case "googleplus":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;
            case "yelp":

                ImageView yelpLikeImg = (ImageView) mainLayout.findViewById(R.id.yelpLikeImg);
                yelpLikeImg.setVisibility(View.VISIBLE);

                // yelp also shows its rating image, sized 166 by 30, next to the likes count.
                imageLoader.DisplayLiveImage(transferData.get("rateimg"), activity, yelpLikeImg, 166, 30);
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;
        }

        // type is used here without the trim applied in the link check above, so " photo" matches
        // neither case.
        switch (type) {
            case "photo":
                if (!transferData.get("mediaUrlString").trim().equals("")) {
                    postBigImage.setVisibility(View.VISIBLE);
                    imageLoader.DisplayLiveFullImage(transferData.get("mediaUrlString").trim(), activity, postBigImage);
                }
                break;

            case "video":
                // A video is shown only when status_type is "added_video" and videoSource is
                // non-empty; other video posts keep the WebView hidden.
                if (transferData.get("status_type").trim().equals("added_video") &&
                        !transferData.get("videoSource").trim().equals("")) {
                    webView.setVisibility(View.VISIBLE);
                    WebChromeClient mWebChromeClient = new WebChromeClient();
                    webView.setWebChromeClient(mWebChromeClient);
                    // autoPlay is set on the shared client before it is attached, so the setting
                    // holds from the first page load.
                    mWebViewClient.autoPlay = true;
                    webView.setWebViewClient(mWebViewClient);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    // Sources containing "youtube" in any letter case are loaded through the embed
                    // URL built from the extracted video id. All other sources go into an inline
                    // HTML5 video tag.
                    if (transferData.get("videoSource").toLowerCase().contains("youtube")) {
                        String ytID = appHelpers.getYoutubeVideoId(transferData.get("videoSource").trim());
                        String url = String.format("https://www.youtube.com/embed/%s", ytID);
                        webView.loadUrl(url);
                    } else {

                        // the source is escaped so it cannot break out of the HTML attribute
                        String vd = String.format("<body style=\"background-color: #000000;\"><video controls autoplay name=\"media\" " +
                                        "style=\"width:100%%; background-color: #000000;\"><source src=\"%s\" type=\"video/mp4\"></video></body>",
                                TextUtils.htmlEncode(transferData.get("videoSource").trim()));
                        // In the format string, 100%% becomes width:100% in the HTML. The page is
                        // loaded with a null base URL.
                        webView.loadDataWithBaseURL(null, vd, "text/html", "UTF-8", null);

                    }

                }
        }

        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onDetach() {
        // The top menu buttons hidden in onResume are shown again when the fragment leaves its
        // activity.
        showTopMenuButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top menu buttons and app bar are hidden on every resume, because onPause shows the
        // app bar again.
        hideTopMenuButtons();
        hideAppBar();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            try {
                // WebView.onPause is called through reflection; a failure is only logged, and only
                // when it has a message.
                Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        // The app bar is restored on pause so that the next screen has it.
        showAppBar();
        super.onPause();

    }
}
