/*
 * Shows one push message that the push list passes in through the fragment arguments. The plain
 * message text goes into a TextView. A WebView built in code and added to main_include either
 * renders the stored HTML inline or loads the server page for the push id, depending on
 * push_in_server.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;

public class Push_info_Fragment extends extendBaseFragment {

    /**
     * Store Push Data
     **/
    public String pushInServer;
    public String pushMessage;
    public String pushHTML;
    /**
     * The default "0" is overwritten in onCreateView with the push_id argument, which can be null
     * if the key is missing.
     */
    public String pushID = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.push_full, container, false);
        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;

        fillBundele();
        // get Parm from calling activity
        Bundle bundle = getArguments();
        // getArguments must be non-null, and these keys must match the ones Push_Fragment puts
        // into the Bundle.
        pushMessage = bundle.getString("push_message");
        pushInServer = bundle.getString("push_in_server");
        pushHTML = bundle.getString("html");
        pushID = bundle.getString("push_id");

        // set title
        setMainLabel(biz_mod_mod_name);

        showNested(false);

        displayPush();

        return v;
    }

    private void displayPush() {
        TextView txtPush = (TextView) mainLayout.findViewById(R.id.txtPush);
        LinearLayout main_include = (LinearLayout) mainLayout.findViewById(R.id.main_include);

        // The regex matches a backslash followed by an apostrophe, so text like it\'s is shown as
        // it's.
        txtPush.setText(pushMessage.replaceAll("\\\\'", "'"));

        // Color.parseColor throws IllegalArgumentException if the theme colour string cannot be
        // parsed.
        txtPush.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Display HTMl
        final WebView InnerWV = new WebView(getActivity()); // Withoutview

        InnerWV.setHorizontalScrollBarEnabled(false);
        InnerWV.setVerticalScrollBarEnabled(true);
        InnerWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        InnerWV.setScrollbarFadingEnabled(false);

        WebSettings webSettings = InnerWV.getSettings();
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        // HTML web view
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// Without save
        // cache
        webSettings.setAppCacheEnabled(false);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        InnerWV.setLayoutParams(params2);

        // pushInServer must be non-null. "0" means the HTML body travelled with the message and is
        // rendered with a null base URL.
        if (pushInServer.equals("0")) {
            InnerWV.loadDataWithBaseURL(null, pushHTML,
                    "text/html", "UTF-8", null);
            // A tapped link reloads the same HTML, and returning true cancels the navigation, so
            // the view never leaves the message.
            InnerWV.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    InnerWV.loadDataWithBaseURL(null, pushHTML,
                            "text/html", "UTF-8", null);
                    return true;
                }
            });
        } else {
            // The server base URL comes from the session value talnonorUrl. For example, base X
            // and push id 42 load X/api/display_push.php?push_id=42.
            InnerWV.loadUrl(
                    String.format("%s/api/display_push.php?push_id=%s", appHelpers.getSession("talnonorUrl", getActivity()), pushID));
        }

        InnerWV.setBackgroundResource(android.R.color.transparent);
        // The transparent background lets the themed layout behind main_include show through the
        // WebView.
        InnerWV.setBackgroundColor(Color.TRANSPARENT);
        main_include.addView(InnerWV);
        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
