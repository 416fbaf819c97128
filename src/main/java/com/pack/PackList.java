/*
 * Screen that fills a shared pack template with a layout chosen by the launching intent, then
 * loads content for it. For the "applist" layout a worker thread fetches the pack and its apps,
 * stores them in fields, and posts message 1 or 0 to a main-thread handler. That handler hides the
 * loading indicator and either builds the grid or shows an error. For "pack_about" the header and
 * an HTML WebView are filled at once from PackInfo.PackProperty. The worker writes response,
 * responsePack, font and apiError before posting, and the handler reads them only after the
 * message arrives.
 */
package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PackList extends PackActivity {
    /**
     * Rows for the grid adapter, replaced as a whole by the worker in fillData; the handler reads
     * the first row's biz_id to choose between an error and the grid.
     */
    ArrayList<HashMap<String, String>> response = new ArrayList<HashMap<String, String>>();

    GridView grid;
    PackGridAdapter adapter = null;

    ArrayList<HashMap<String, Object>> responsePack;

    /**
     * Error text, set by the worker only when a fetch fails and shown by message 0.
     */
    String apiError;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    private final mainHandler handler = new mainHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //show top status bar unless running in appetize
        if(!appHelpers.getSession("isAppetize", this).equals("1"))
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both extras are read directly: layout picks the inner layout by resource name, and
        // packid goes into the inherited pack_id used by the fetch.
        Bundle b = getIntent().getExtras();
        String layout = b.getString("layout");
        pack_id = b.getString("packid");

        setContentView(R.layout.pack_template);

        workingOnScreen = layout;

        // Resolves the name to a layout resource at runtime, e.g. "applist" to the id of the
        // applist layout in this package; when offline the id goes unused because the offline
        // screen is inflated instead.
        int layoutId = getResources().getIdentifier(layout, "layout", getPackageName());
        ViewGroup inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
        View child1 = appHelpers.isOnline(this) ? getLayoutInflater().inflate(layoutId, null) : offlineScreen();
        inclusionViewGroup.addView(child1);

        // Sizing must come after addView, which supplies the params object; inflating with a null
        // root drops the layout's own root params, so here the child is stretched to fill the
        // container.
        child1.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        child1.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        // Only these two layout names trigger loading; any other name shows just the inflated
        // layout.
        if (layout != null) {
            if (layout.equals("applist")) {
                grid = (GridView) findViewById(R.id.gridList);
                fillData();
            }
            if (layout.equals("pack_about"))
                fillAbout();
        }
    }

    /**
     * Runs synchronously on the main thread, so the loading indicator shown here is hidden again
     * before the method returns.
     */
    private void fillAbout() {
        // font
        font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));

        showLoading();

        TextView langLabel = (TextView) findViewById(R.id.textAboutUsHeader);
        langLabel.setText(PackInfo.PackProperty.get_pack_menu_1());
        langLabel.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
        langLabel.setTypeface(font);

        WebView webView = (WebView) findViewById(R.id.webViewInfo);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // The HTML is loaded as a string with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, PackInfo.PackProperty.get_pack_about_text(), "text/html", "UTF-8", null);
        webView.setBackgroundResource(R.color.transparent70white);
        // Color 0 is fully transparent, so the content behind the WebView shows through the page.
        webView.setBackgroundColor(0);

        //back button
        showBackButton();

        hideLoading();
    }

    private void fillData() {
        // When offline nothing is fetched, which matches the offline screen inflated in onCreate.
        if (appHelpers.isOnline(this)) {
            //get new Data from server
            new Thread(new Runnable() {
                public void run() {
                    try {
                        responsePack = appApi.get_pack(pack_id, PackList.this);
                        bi.fillData(responsePack, PackList.this);

                        // font
                        font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));

                        response = appApi.get_pack_apps(pack_id, PackList.this);
                        // Message 1 is sent only after both API calls succeed. Any exception from
                        // either call, or from loading the font asset, posts message 0 instead,
                        // with the session label as the error text.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        apiError = appHelpers.getSession("menu_label_85", PackList.this);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();

        }
    }

    /**
     * Called from the handler on the main thread once response holds the fetched apps; it reuses
     * the header text view for the pack label and the font built by the worker.
     */
    private void fillGrid() {

        TextView langLabel = (TextView) findViewById(R.id.textAboutUsHeader);
        langLabel.setText(PackInfo.PackProperty.get_pack_label());
        langLabel.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
        langLabel.setTypeface(font);

        adapter = new PackGridAdapter(this, response);
        grid.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 101 are handled; the language is applied off the main
        // thread, and only when the session's lang differs from lastBizLang.
        if (requestCode == 101) {
            if (!appHelpers.getSession("lang", this).equals(appHelpers.getSession("lastBizLang", this))) {
                //apply the newly selected language
                new Thread(new Runnable() {
                    public void run() {
                        String LangCode = appHelpers.getSession("lang", PackList.this);
                        appHelpers.setLang(LangCode, PackList.this);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Static with a weak reference, so a queued message does not keep a finished activity alive;
     * if the activity has been collected the message is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<PackList> myClassWeakReference;

        public mainHandler(PackList myClassInstance) {
            myClassWeakReference = new WeakReference<PackList>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            PackList myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    // A failure while hiding the loading indicator is only logged, so the message
                    // is still handled.
                    myClass.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Message 1 means both fetches succeeded; a first row whose biz_id is "error" is
                // shown as a session-labelled error instead of a grid.
                if (msg.what == 1) { //pack apps api
                    //check if biz error
                    if (myClass.response.get(0).get("biz_id").equals("error"))
                        appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_49", myClass), "error", 0, true);
                    else
                        myClass.fillGrid();
                } else if (msg.what == 0) { // api error
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                super.handleMessage(msg);
            }
        }
    }
}
