/*
 * Stand-in for the push library's GCMBroadcastReceiver (not served by any registry). It hands
 * each push intent it receives to the app's service that extends GCMBaseIntentService, as
 * declared in the manifest.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String service = getGCMIntentServiceClassName(context);
        if (service != null)
            context.startService(new Intent(intent).setComponent(new ComponentName(context, service)));
    }

    protected String getGCMIntentServiceClassName(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services) {
                if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name)))
                    return s.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
