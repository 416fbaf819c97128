package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.global.ShortCut;
import com.talnonor.testing.AppTestCase;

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
}
