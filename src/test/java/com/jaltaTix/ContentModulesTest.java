/*
 * Robolectric tests that open a business app's home screen, enter content modules (level lists,
 * videos, news, gallery, social posts, push messages) through the menu, and check both what the
 * screens show and what the server stores. Each test gets an activity from open or launch in
 * ShellTestBase and enters a module through openModule. Screens fill in the background, so every
 * step polls with waitFor. openModule and newFragment return only after the progress dialog app.pd
 * has closed. click and rowText add the list's header rows to the index. query reads the server's
 * database while holding a lock on the shared connection.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.global.T4JTwitterLoginActivity;
import com.talnonor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import devTools.appHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content modules of a business app (J53-J60), opened from its menu against the replacement server. */
public class ContentModulesTest extends ShellTestBase {

    @Test
    public void j53_levelListShowsServerRowsAndOpensNextLevel() throws Exception {
        Layout1 app = open(1, "101", "Menu");
        List_Fragment list = (List_Fragment) openModule(app, "1", "List");
        // The adapter is set only after the server's rows arrive, so the count below is checked
        // only once that has happened.
        waitFor(() -> list.adapter != null);
        assertEquals(2, list.list.getAdapter().getCount());
        assertEquals("Our story", rowText(list.list, 0, R.id.txtHeader));

        click(list.list, 0);
        // newFragment returns the screen that replaced the first list. It is the same
        // List_Fragment type, one level deeper.
        List_Fragment next = (List_Fragment) newFragment(app, list);
        // The new level's md_parent is the tapped row's id, 10. That id selects the child rows,
        // whose first header is "The founders".
        assertEquals("10", next.md_parent);
        waitFor(() -> next.list.getAdapter() != null);
        assertEquals("The founders", rowText(next.list, 0, R.id.txtHeader));
    }

    @Test
    public void j54_videoRowOpensTheVideo() throws Exception {
        Layout1 app = open(1, "101", "Menu");
        List_Fragment videos = (List_Fragment) openModule(app, "24", "List");
        waitFor(() -> videos.adapter != null);
        click(videos.list, 0);
        Intent watch = nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // Row 31 stores the embed form of the link (see the value restored in the bad-link test).
        // The app opens the watch form, which carries the same video id.
        assertEquals("https://www.youtube.com/watch?v=brew0000001", watch.getDataString());
    }

    @Test
    public void j54_badVideoLinkShowsError() throws Exception {
        // Sets row 31's link to one with no video id. This makes the row's tap fail.
        update("UPDATE level_row SET ld_big_info = ? WHERE ld_row_id = ?", "https://www.youtube.com/", 31);
        try {
            Layout1 app = open(1, "101", "Menu");
            List_Fragment videos = (List_Fragment) openModule(app, "24", "List");
            waitFor(() -> videos.adapter != null);
            click(videos.list, 0);
            waitFor(() -> label(76).equals(lastToast()));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restored in finally even when an assertion fails, because the server database is
            // shared and the tests above expect the embed link on row 31.
            update("UPDATE level_row SET ld_big_info = ? WHERE ld_row_id = ?", "https://www.youtube.com/embed/brew0000001", 31);
        }
    }

    @Test
    public void j55_newsLoadsNewerOnPullAndOlderOnScroll() throws Exception {
        // Adds 20 rows with ids 1001-1020 to module 3, level 1, parent 0, so the news list has a
        // full first page.
        for (int i = 1; i <= 20; i++)
            update("INSERT INTO level_row (ld_row_id, biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ms_view_type) VALUES (?, 101, 3, 1, 0, ?, 'List')",
                    1000 + i, "Story " + i);
        Layout1 app = open(1, "101", "Menu");
        News_Fragment news = (News_Fragment) openModule(app, "3", "News");
        waitFor(() -> news.adapterNews != null);
        // The first page holds all 20 rows, newest first. The highest id, 1020 ("Story 20"), heads
        // the list.
        assertEquals(20, news.responseNews.size());
        assertEquals("Story 20", news.responseNews.getFirst().get("headLine"));

        // Ids 1999 and 2000 are above every row already loaded, so the server treats them as newer
        // than the list's top.
        for (int id = 1999; id <= 2000; id++)
            update("INSERT INTO level_row (ld_row_id, biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ms_view_type) VALUES (?, 101, 3, 1, 0, ?, 'List')",
                    id, "Fresh story " + id);
        // A drag that starts 10 px from the top and moves down 400 px is a pull to refresh.
        drag(news.list, 10, 400);
        waitFor(() -> news.responseNews.size() == 22);
        assertEquals("Fresh story 2000", news.responseNews.getFirst().get("headLine"));
        assertEquals("Fresh story 1999", news.responseNews.get(1).get("headLine"));

        // the user has scrolled down near the end and drags the list up a little more
        news.list.setSelection(news.list.getCount() - 3);
        // Runs the pending layout so the new selection is on screen before the drag measures from
        // the list's height.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(news.list, news.list.getHeight() - 20, -150);
        // 22 + 3 = 25. Older rows are appended at the end, and the last one is a row the server
        // already held.
        waitFor(() -> news.responseNews.size() == 25);
        assertEquals("New autumn blend", news.responseNews.getLast().get("headLine"));

        click(news.list, 0);
        // Row 0 is "Fresh story 2000", so the story screen's parent is its id, "2000".
        assertEquals("2000", ((extendBaseFragment) newFragment(app, news)).md_parent);
    }

    @Test
    public void j55_offlineNewsGoesBack() throws Exception {
        Layout1 online = open(1, "101", "Menu");
        new BizInfo("101", online).saveFavorite(online, true);
        online.finish();
        Layout1 app = launch(layoutIntent(1, "101", "Menu"), "Menu");
        ((extendBaseFragment) shown(app, "Menu")).openModule("3");
        // the connection drops while the news screen opens
        shadowOf((ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitFor(() -> label(230).equals(lastToast()));
        waitFor(() -> app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof Menu_Fragment);
    }

    @Test
    public void j56_galleryOpensViewerOnTappedImage() throws Exception {
        Layout1 app = open(1, "101", "Menu");
        List_Fragment albums = (List_Fragment) openModule(app, "4", "List");
        waitFor(() -> albums.adapter != null);
        click(albums.list, 0);
        Gallery_Fragment gallery = (Gallery_Fragment) newFragment(app, albums);
        waitFor(() -> gallery.imageUrls != null);
        // The first album holds three images.
        assertEquals(3, gallery.imageUrls.length);

        ((GridView) gallery.mainLayout.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent viewer = nextStarted(app);
        // The tapped position travels to the viewer as "galleryPosition".
        assertEquals(1, viewer.getIntExtra("galleryPosition", -1));
        // Builds Slider from the same intent. Its pager must hold all three images and start on
        // the one tapped.
        Slider slider = Robolectric.buildActivity(Slider.class, viewer).setup().get();
        assertEquals(3, slider.pager.getAdapter().getCount());
        assertEquals(1, slider.pager.getCurrentItem());
    }

    @Test
    public void j57_likeFavouriteAndRetweetStoredByServer() throws Exception {
        Layout2 app = open(2, "102", "MenuGrid");
        Social_Fragment social = (Social_Fragment) openModule(app, "19", "Social");
        waitFor(() -> social.adapter != null);
        // A "combo" feed mixes networks. The first post is a tweet, and the second (used below) is
        // a Facebook photo.
        assertEquals("combo", social.adapter.network);
        assertEquals("twitter", social.responsePosts.get(0).get("network"));

        // a favourite first signs in to Twitter through the server's authorisation page
        View tweet = social.adapter.getView(0, null, social.list);
        tweet.findViewById(R.id.likeIcon).performClick();
        // With no Twitter token stored, the like starts the sign-in activity instead of sending
        // the favourite.
        Intent login = nextStarted(app);
        T4JTwitterLoginActivity signIn = Robolectric.buildActivity(T4JTwitterLoginActivity.class, login).setup().get();
        WebView page = (WebView) signIn.findViewById(R.id.twitterLoginWebView);
        // The sign-in page's URL, carrying the request token, is known only after the WebView has
        // loaded it.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String callback = authorize(shadowOf(page).getLastLoadedUrl());
        // Passes the server's redirect to the page's own WebViewClient, as a real redirect would.
        // This makes the sign-in activity store the token and finish.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The sign-in result is handed to the app by hand, so the favourite that waited on it now
        // proceeds.
        shadowOf(app).receiveResult(login, Activity.RESULT_OK, null);
        // The row is rebuilt from the adapter each poll, because the count shown comes from the
        // post's data after the server reply.
        waitFor(() -> "13 Likes".equals(text(social.adapter.getView(0, null, social.list), R.id.fbLikes)));

        tweet.findViewById(R.id.retweetIcon).performClick();
        // The trailing space is part of the text the adapter writes for retweets.
        waitFor(() -> "4 Retweets ".equals(text(social.adapter.getView(0, null, social.list), R.id.tweetLikes)));
        // The server recorded exactly one favourite and one retweet for the tweet, and its stored
        // like count matches the 13 shown.
        assertEquals("1", query("SELECT COUNT(*) FROM twitter_favorite WHERE object_id = ?", "880000000000000001"));
        assertEquals("1", query("SELECT COUNT(*) FROM twitter_retweet WHERE object_id = ?", "880000000000000001"));
        assertEquals("13", query("SELECT likes_count FROM social_post WHERE object_id = ?", "880000000000000001"));

        // a Facebook like signs in with the stand-in account and publishes the like
        View photo = social.adapter.getView(1, null, social.list);
        photo.findViewById(R.id.likeIcon).performClick();
        // The photo post has 25 likes (see the post test below), so one like gives 25 + 1 = 26.
        waitFor(() -> "26 Likes".equals(text(photo, R.id.fbLikes)));
    }

    @Test
    public void j57_twitterRefusalIsShown() throws Exception {
        Layout2 app = open(2, "102", "MenuGrid");
        // A stored token makes the app skip sign-in and send the retweet directly. The server
        // refuses this token.
        app.getSharedPreferences("twitter_oauth", 0).edit().putString("oauth_token", "4200-expired").putString("oauth_token_secret", "x").commit();
        Social_Fragment social = (Social_Fragment) openModule(app, "19", "Social");
        waitFor(() -> social.adapter != null);
        View tweet = social.adapter.getView(0, null, social.list);
        String shown = text(tweet, R.id.tweetLikes);
        String stored = query("SELECT tweet_count FROM social_post WHERE object_id = ?", "880000000000000001");
        tweet.findViewById(R.id.retweetIcon).performClick();
        waitFor(() -> "Invalid or expired token.".equals(lastToast()));
        // After the refusal, neither the count on screen nor the stored tweet_count may change.
        assertEquals(shown, text(tweet, R.id.tweetLikes));
        assertEquals(stored, query("SELECT tweet_count FROM social_post WHERE object_id = ?", "880000000000000001"));
    }

    @Test
    public void j58_socialPostShown() throws Exception {
        Layout2 app = open(2, "102", "MenuGrid");
        Social_Fragment social = (Social_Fragment) openModule(app, "19", "Social");
        waitFor(() -> social.adapter != null);
        // Row 1 is the Facebook photo post.
        click(social.list, 1);
        Social_Info_Fragment post = (Social_Info_Fragment) newFragment(app, social);
        assertEquals("City Gym added a new photo.", text(post.mainLayout, R.id.postHeader));
        // The big header keeps the line break of the post's text.
        assertEquals("Our new weights room\nCome and try it.", text(post.mainLayout, R.id.postBigHeader));
        assertEquals("25 Likes", text(post.mainLayout, R.id.fbLikes));
        assertEquals(View.VISIBLE, post.mainLayout.findViewById(R.id.postBigImage).getVisibility());
    }

    @Test
    public void j59_shareRowText() throws Exception {
        Layout2 app = open(2, "102", "MenuGrid");
        Social_Fragment social = (Social_Fragment) openModule(app, "19", "Social");
        waitFor(() -> social.adapter != null);
        social.adapter.getView(0, null, social.list).findViewById(R.id.share).performClick();
        // The share tap starts a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = nextStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("City Gym", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected text uses the JVM's line separator: post text, a blank line, the link, then
        // one more separator.
        String nl = System.getProperty("line.separator");
        assertEquals("New spinning class on Tuesdays at 18:00!" + nl + nl + "http://citygym.example/spinning" + nl,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j60_pushMessageListedAndOpened() throws Exception {
        Layout1 app = launch(viaShortCut("biz_id", "101", "push_id", "1", "chat_id", "0", "LayoutID", "1", "MenuType", "Menu"), null);
        shown(app, "Push_info");
        // Goes back to the menu, because openModule needs the "Menu" screen on top.
        app.globalGoBack(true);
        Push_Fragment push = (Push_Fragment) openModule(app, "29", "Push");
        assertEquals(2, push.list.getAdapter().getCount());
        assertEquals("Two coffees for one today", rowText(push.list, 0, R.id.txtMess));

        click(push.list, 0);
        Push_info_Fragment message = (Push_info_Fragment) newFragment(app, push);
        assertEquals("Two coffees for one today", text(message.mainLayout, R.id.txtPush));
        WebView page = (WebView) ((ViewGroup) message.mainLayout.findViewById(R.id.main_include)).getChildAt(0);
        // The first row is push 2, so the page is built from the tapped row's id, not from the
        // push_id the shortcut carried.
        assertEquals(appHelpers.getSession("talnonorUrl", app) + "/api/display_push.php?push_id=2", shadowOf(page).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a module the way a tap on the home screen's menu does, and waits for its screen to load. */
    private Fragment openModule(extendLayouts app, String modId, String stackName) throws Exception {
        ((extendBaseFragment) shown(app, "Menu")).openModule(modId);
        // shown waits for the screen pushed under this back-stack name.
        Fragment f = shown(app, stackName);
        // The module is ready only when its loading dialog has closed. Callers read adapters and
        // rows right after this.
        waitFor(() -> !app.pd.isShowing());
        return f;
    }

    /** Waits for the screen that replaced this one, and for its loading to end. */
    private Fragment newFragment(extendLayouts app, Fragment old) throws Exception {
        waitFor(() -> {
            Fragment f = app.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            // The new screen must differ from the old one and have created its view, or the caller
            // would read a screen that is still being replaced.
            return f != null && f != old && f.getView() != null;
        });
        waitFor(() -> !app.pd.isShowing());
        // Read again after the waits, so the caller gets the screen that is current once loading
        // has ended.
        return app.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private Intent nextStarted(Activity app) throws Exception {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent it returns, so it cannot be fetched a second time.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A tap on the adapter row at this index (pull lists have their header row first). */
    private void click(ListView list, int index) {
        // Example: a pull list with one header row turns index 0 into position 1, so tests count
        // only adapter rows.
        int position = index + list.getHeaderViewsCount();
        // The row view is built from the adapter, because performItemClick needs a view for the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String rowText(ListView list, int index, int id) {
        return text(list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list), id);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The user's "Authorize app" on the server's sign-in page; returns the callback it redirects to. */
    private String authorize(String pageUrl) throws Exception {
        // The token is everything after the first "oauth_token=", so the page URL must end with
        // that parameter.
        String token = pageUrl.substring(pageUrl.indexOf("oauth_token=") + "oauth_token=".length());
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 302's Location header can be returned to the WebView
        // instead of being fetched here.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("oauth_token=" + token + "&allow=1").getBytes(StandardCharsets.UTF_8));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String query(String sql, Object... values) throws Exception {
        Connection db = serverDb();
        // Holds the shared connection's lock, so this query does not interleave with other code
        // that locks the same connection.
        synchronized (db) {
            try (PreparedStatement st = db.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++)
                    st.setObject(i + 1, values[i]);
                try (ResultSet rs = st.executeQuery()) {
                    // The query must return a row. Only its first column is returned, as text.
                    assertTrue(rs.next());
                    return rs.getString(1);
                }
            }
        }
    }
}
