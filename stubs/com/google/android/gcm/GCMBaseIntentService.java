// Stand-in for the Google Cloud Messaging client library's GCMBaseIntentService (gcm.jar, not
// served), written from the app's calls. An IntentService that turns the GCM intents passed on by
// GCMBroadcastReceiver into calls of the four callbacks, on its worker thread:
// com.google.android.c2dm.intent.REGISTRATION with "registration_id" -> the id is stored, then
// onRegistered; with "unregistered" -> the id is cleared, then onUnregistered (with the old id);
// with "error" -> onError. com.google.android.c2dm.intent.RECEIVE -> onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * @param senderIds the GCM projects whose messages the app takes; the stand-in never reads them
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            final String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            final String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                final String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldRegistrationId);
            } else if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (error != null) {
                // Every error goes to onError, while gcm.jar retries SERVICE_NOT_AVAILABLE with
                // backoff after asking onRecoverableError.
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            // Every message goes to onMessage, including those gcm.jar sends to onDeletedMessages
            // by their message_type extra.
            onMessage(context, intent);
        }
    }
}
