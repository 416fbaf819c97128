/*
 * Stand-in for the AppRight SDK (not served by any registry): an app-monitoring hook whose
 * start() the app calls at launch and whose result nothing reads. start() does nothing.
 */
package com.gryphonet.appright;

import android.app.Activity;

public final class AppRight {

    private AppRight() {
    }

    public static void start(Activity activity, String accountId, LifeCyclePhase phase, boolean debug) {
    }
}
