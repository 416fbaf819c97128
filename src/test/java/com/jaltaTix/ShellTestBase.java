package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PullAndLoadListView;
import com.global.ShortCut;
import com.talnonor.testing.AppTestCase;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;

import devTools.appHelpers;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the business app the way its routes do: ShortCut's global set-up runs first (as at every
 * start), then a Layout is started with the extras its route gives, against the replacement server.
 */
public abstract class ShellTestBase extends AppTestCase {

    @Before
    public void globalSetup() {
        // a device has an ANDROID_ID; the app uses it as the customer id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e11d3v1ce000042");
        Robolectric.buildActivity(ShortCut.class).setup();
    }

    /** Starts ShortCut with these extras and returns the screen it opens. */
    protected Intent viaShortCut(String... keyValues) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShortCut.class);
        for (int k = 0; k < keyValues.length; k += 2) {
            i.putExtra(keyValues[k], keyValues[k + 1]);
        }
        final Activity shortCut = Robolectric.buildActivity(ShortCut.class, i).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(shortCut).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The extras a market preview or an online shortcut gives a Layout (modID "0": the main menu). */
    protected Intent layoutIntent(int layout, String bizId, String viewType) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.jaltaTix.Layout" + layout));
        Bundle b = new Bundle();
        b.putString("biz_id", bizId);
        b.putString("biz_num_mod", "2");
        b.putString("modID", "0");
        b.putString("biz_mod_mod_name", "");
        b.putString("ms_level_no", "1");
        b.putString("md_parent", "0");
        b.putString("ms_view_type", viewType);
        b.putString("fromMenu", "0");
        i.putExtras(b);
        return i;
    }

    /** Starts the Layout of this intent and, unless stackName is null, waits for that fragment. */
    @SuppressWarnings("unchecked")
    protected <T extends extendLayouts> T launch(Intent intent, String stackName) throws Exception {
        Class<T> layout = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(layout, intent).setup().get();
        if (stackName != null) {
            shown(activity, stackName);
        }
        return activity;
    }

    /** Opens a Layout at its main menu; its stack name is "Menu" for the menus and in layout 4. */
    protected <T extends extendLayouts> T open(int layout, String bizId, String viewType) throws Exception {
        boolean menu = layout == 4 || viewType.equals("Menu") || viewType.equals("MenuGrid");
        return launch(layoutIntent(layout, bizId, viewType), menu ? "Menu" : viewType);
    }

    /** Waits until the fragment of this stack name is shown, and returns it. */
    protected Fragment shown(final extendLayouts activity, final String stackName) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(stackName);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(stackName);
    }

    /** The app's local database, for checks with bound values. */
    protected SQLiteDatabase localDb() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("talnonor.db", 0, null);
    }

    protected String label(int n) {
        return appHelpers.getSession("menu_label_" + n, RuntimeEnvironment.getApplication());
    }

    protected String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A finger put on the list at y0, moved by dy and lifted. */
    protected static void drag(PullAndLoadListView list, float y0, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + dy * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y0 + dy, 0));
    }

    /** The replacement server's store (the server runs outside Robolectric's sandbox). */
    protected static Connection serverDb() throws Exception {
        Method db = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getDeclaredMethod("db");
        db.setAccessible(true);
        return (Connection) db.invoke(null);
    }

    protected static void update(String sql, Object... values) throws Exception {
        Connection db = serverDb();
        synchronized (db) {
            try (PreparedStatement st = db.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++)
                    st.setObject(i + 1, values[i]);
                st.executeUpdate();
            }
        }
    }
}
