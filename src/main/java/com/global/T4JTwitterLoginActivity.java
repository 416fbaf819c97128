/*
 * Runs the three-step OAuth sign-in. A background thread asks for a request token, and the main
 * thread loads the authorisation page once it arrives. When the web view meets the redirect to
 * CALLBACK_URL, a second thread trades the verifier for an access token. Both threads report back
 * only through mainHandler messages: 0 for an error, 1 when the request token is ready and 2 when
 * the token is saved, so every view and result change happens on the main thread. The twitter and
 * requestToken fields are shared across these steps, which is why the page is loaded only after
 * message 1.
 */
package com.global;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnonor.R;

import java.lang.ref.WeakReference;

import devTools.appHelpers;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in through twitter4j's OAuth flow: a request token, the authorisation page in a web
 * view, then the access token on the callback. The token and its secret are kept in the
 * "twitter_oauth" preferences, where SocialAdapter looks for "oauth_token". Result OK when signed in.
 */
public class T4JTwitterLoginActivity extends Activity {

    /**
     * Must match the callback passed to getOAuthRequestToken, because the web view client
     * intercepts only URLs with this prefix.
     */
    static final String CALLBACK_URL = "t4jtwitterlogin://callback";

    Twitter twitter;
    RequestToken requestToken;
    WebView webView;
    /**
     * Set by a worker thread just before it sends message 0, then read by the handler to show the
     * error.
     */
    String apiError;
    private final mainHandler handler = new mainHandler(this);

    /**
     * Returns null until a sign-in has stored a token, so a null result means not signed in.
     */
    public static String getAccessToken(Context ctx) {
        return ctx.getSharedPreferences("twitter_oauth", 0).getString("oauth_token", null);
    }

    public static String getAccessTokenSecret(Context ctx) {
        return ctx.getSharedPreferences("twitter_oauth", 0).getString("oauth_token_secret", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_login);

        webView = (WebView) findViewById(R.id.twitterLoginWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the custom-scheme callback
                // itself; every other URL loads normally.
                if (url.startsWith(CALLBACK_URL)) {
                    fetchAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });

        // The consumer pair is the one SocialAdapter signs its calls with.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        // Android does not allow network calls on the main thread, so the token request runs here
        // and its result is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", T4JTwitterLoginActivity.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * A callback without a verifier means the user denied the access, and the sign-in ends
     * cancelled.
     */
    private void fetchAccessToken(final String verifier) {
        if (verifier == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    // commit writes synchronously on this worker thread, so the token is stored
                    // before message 2 closes the activity with RESULT_OK.
                    getSharedPreferences("twitter_oauth", 0).edit()
                            .putString("oauth_token", accessToken.getToken())
                            .putString("oauth_token_secret", accessToken.getTokenSecret())
                            .commit();
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", T4JTwitterLoginActivity.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<T4JTwitterLoginActivity> myClassWeakReference;

        public mainHandler(T4JTwitterLoginActivity myClassInstance) {
            myClassWeakReference = new WeakReference<T4JTwitterLoginActivity>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            T4JTwitterLoginActivity myClass = myClassWeakReference.get();
            if (myClass != null) {
                // An error from either thread: shows the localized text read under session key
                // menu_label_85, then ends cancelled.
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    myClass.setResult(RESULT_CANCELED);
                    myClass.finish();
                }
                if (msg.what == 1) {
                    // Sent only after requestToken has been assigned, so it is not null here.
                    myClass.webView.loadUrl(myClass.requestToken.getAuthorizationURL());
                }
                if (msg.what == 2) {
                    myClass.setResult(RESULT_OK);
                    myClass.finish();
                }
                super.handleMessage(msg);
            }
        }
    }
}
