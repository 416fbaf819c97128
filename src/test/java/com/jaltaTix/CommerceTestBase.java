package com.jaltaTix;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import devTools.dbUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a business app's commerce modules the way its menus do (extendBaseFragment.openModule) and
 * reads the local database the app writes.
 */
public abstract class CommerceTestBase extends ShellTestBase {

    /** Lets worker threads, handler messages and posted frames (layout, spinner selections) run. */
    protected void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Opens module modId from the fragment shown under fromStack, as a menu tap does, and waits for toStack. */
    protected Fragment openModule(extendLayouts activity, String fromStack, String modId, String toStack) throws Exception {
        ((extendBaseFragment) shown(activity, fromStack)).openModule(modId);
        return shown(activity, toStack);
    }

    protected dbUtils db() {
        return new dbUtils(RuntimeEnvironment.getApplication());
    }

    protected int count(String sql) {
        return db().dbGetInt(sql);
    }

    protected static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** Every view under root with this id. */
    protected static ArrayList<View> all(View root, int id) {
        ArrayList<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }
}
