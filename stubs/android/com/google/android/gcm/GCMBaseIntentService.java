/*
 * Stand-in for the push library's GCMBaseIntentService (not served by any registry; the push
 * service it spoke to is not rebuilt). An IntentService that hands the push intents delivered on
 * this device to the app's callbacks: a RECEIVE intent to onMessage, a REGISTRATION intent to
 * onRegistered, onUnregistered or onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (error != null)
                onError(context, error);
            else if (unregistered != null)
                onUnregistered(context, unregistered);
            else
                onRegistered(context, intent.getStringExtra("registration_id"));
        }
    }

    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("no sender id");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
