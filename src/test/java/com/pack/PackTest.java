/*
 * Starts PackList with the layout and packid extras, waits until its adapter field is set, then
 * checks the header, the grid rows and the activity that each tap starts. The adapter is filled on
 * worker threads, so waitFor from AppTestCase idles the main looper until the result arrives. The
 * grid helper gives the GridView a size so that it builds child views the test can read and click.
 * The error case compares the latest toast with the session label menu_label_85.
 */
package com.pack;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.ShortCut;
import com.jaltaTix.Layout2;
import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import devTools.appHelpers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pack (J87, J88), PackList started as the host starts it (extras layout and packid) after the
 * app's global set-up, against the replacement server, whose pack 1 holds Cafe Aroma, City Gym and
 * Pizza Corner in that order.
 */
public class PackTest extends AppTestCase {

    private Application app;

    @Before
    public void globalSetup() {
        app = RuntimeEnvironment.getApplication();
        // JUnit runs the base class's @Before methods first, so this ANDROID_ID replaces the one
        // AppTestCase sets.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e11d3v1ce000087");
        // ShortCut is set up first so the app-wide set-up is done before PackList starts, as it is
        // when the host starts PackList.
        Robolectric.buildActivity(ShortCut.class).setup();
    }

    private static Intent packIntent(String layout, String packId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PackList.class);
        Bundle b = new Bundle();
        b.putString("layout", layout);
        b.putString("packid", packId);
        i.putExtras(b);
        return i;
    }

    private static PackList start(Intent i) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(PackList.class, i).setup().get();
    }

    private static GridView grid(PackList p) {
        GridView grid = (GridView) p.findViewById(R.id.gridList);
        // An unmeasured GridView has no children, so getChildAt would return null; 720 by 1200
        // pixels is room enough for all three rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        return grid;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null until a toast has been shown, so waitFor can poll it. The toast's view is
        // read as a TextView.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    @Test
    public void j87_packListsItsAppsUnderItsTitleAndOpensOne() throws Exception {
        final PackList p = start(packIntent("applist", "1"));
        // adapter stays null until the pack's data has loaded.
        waitFor(() -> p.adapter != null);

        assertEquals("Springfield favourites", ((TextView) p.findViewById(R.id.textAboutUsHeader)).getText().toString());
        GridView grid = grid(p);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Cafe Aroma", ((TextView) grid.getChildAt(0).findViewById(R.id.packAppName)).getText().toString());
        assertEquals("City Gym", ((TextView) grid.getChildAt(1).findViewById(R.id.packAppName)).getText().toString());

        // Child 1 is City Gym; the test expects Layout2 to start for result with code 101 and
        // biz_id 102.
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(101, next.requestCode);
        assertEquals(Layout2.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("102", next.intent.getStringExtra("biz_id"));
    }

    @Test
    public void j88_theMenuOpensThePacksAboutPage() throws Exception {
        final PackList list = start(packIntent("applist", "1"));
        waitFor(() -> list.adapter != null);

        // Opens the pack menu directly. Null is passed as the view, and the test relies on the
        // handler not reading it.
        list.btn_menu_click(null);
        ListView menu = (ListView) list.findViewById(R.id.pack_menu_list);
        assertEquals("About this pack", menu.getAdapter().getItem(1));
        // Position 1 is the About this pack entry checked on the line above.
        menu.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("pack_about", next.getStringExtra("layout"));
        assertEquals("1", next.getStringExtra("packid"));

        // The same PackList class is started with the captured intent; its pack_about layout makes
        // it show the about page.
        PackList about = start(next);
        assertEquals("About this pack", ((TextView) about.findViewById(R.id.textAboutUsHeader)).getText().toString());
        // The about text reaches the WebView through loadDataWithBaseURL, which the shadow
        // records.
        assertTrue(shadowOf((android.webkit.WebView) about.findViewById(R.id.webViewInfo)).getLastLoadDataWithBaseURL().data.contains("The best places in town"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.imgButtonBack).getVisibility());
        about.findViewById(R.id.imgButtonBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void j87_anUnknownPackShowsTheErrorMessage() throws Exception {
        // Pack 999 is unknown to the server, so no adapter is ever set and only the toast can end
        // the wait.
        final PackList p = start(packIntent("applist", "999"));
        waitFor(() -> toast() != null);
        assertEquals(appHelpers.getSession("menu_label_85", p), toast());
        assertEquals(null, p.adapter);
    }
}
