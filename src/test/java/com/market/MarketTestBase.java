package com.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.global.Splash;
import com.talnonor.testing.AppTestCase;

import devTools.dbUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the market as the app does: the launcher (Splash) runs the global setup and opens the
 * featured home; any other screen is Main with its "layout" extra, as the tabs and menu start it.
 */
abstract class MarketTestBase extends AppTestCase {

    /** The home screen opened by the launcher, with its lists loaded. */
    protected Main home() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        final Main main = open(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> main.findViewById(com.talnonor.R.id.loadingOverLayout).getVisibility() == View.GONE);
        return main;
    }

    /** Main on a layout, after the launcher's global setup; extras are key, value pairs. */
    protected Main screen(String layout, String... extras) {
        Robolectric.buildActivity(Splash.class).setup();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Main.class);
        Bundle b = new Bundle();
        b.putString("layout", layout);
        for (int k = 0; k < extras.length; k += 2) {
            b.putString(extras[k], extras[k + 1]);
        }
        i.putExtras(b);
        return open(i);
    }

    /** Starts the Main screen an intent names. */
    protected Main open(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    /** Waits until the screen's loading overlay is hidden, i.e. its data has arrived. */
    protected void loaded(final Main main) throws Exception {
        waitFor(() -> main.findViewById(com.talnonor.R.id.loadingOverLayout).getVisibility() == View.GONE);
    }

    /** The page of the first business of the editors' list on the home screen (Cafe Aroma). */
    protected Main bizPage() throws Exception {
        Main home = home();
        com.jess.ui.TwoWayGridView fav = (com.jess.ui.TwoWayGridView) home.findViewById(com.talnonor.R.id.gridviewFav);
        fav.performItemClick(null, 0, 0);
        return open(shadowOf(home).getNextStartedActivity());
    }

    protected static String label(int id, Activity a) {
        return devTools.appHelpers.getSession("menu_label_" + id, a);
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String local(Activity a, String sql) {
        return new dbUtils(a).dbGetString(sql);
    }

    /** One value of the replacement server's store (its class lives outside the test sandbox). */
    protected static String server(String sql, Object... args) throws Exception {
        java.lang.reflect.Method value = ClassLoader.getSystemClassLoader().loadClass("stubserver.Api")
                .getDeclaredMethod("value", String.class, Object[].class);
        value.setAccessible(true);
        Class<?> serverClass = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
        java.lang.reflect.Method db = serverClass.getDeclaredMethod("db");
        db.setAccessible(true);
        synchronized (db.invoke(null)) {
            return (String) value.invoke(null, sql, args);
        }
    }
}
