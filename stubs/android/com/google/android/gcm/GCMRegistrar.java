/*
 * Stand-in for the push library's GCMRegistrar (not served; the push service is not rebuilt).
 * register() gives the device a token of its own, made here for the given sender ids, and
 * delivers it to the app as the REGISTRATION intent the push service would send back.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = TextUtils.join("-", senderIds) + ":" + device;
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .putExtra("registration_id", token);
        context.sendBroadcast(intent);
    }
}
