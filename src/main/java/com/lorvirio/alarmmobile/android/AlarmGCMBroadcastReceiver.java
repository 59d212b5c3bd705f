package com.lorvirio.alarmmobile.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * A class to get messages from the GCM server.
 * Routes incoming messages to GCMIntentService.
 */
public class AlarmGCMBroadcastReceiver extends GCMBroadcastReceiver
{

    /**
     * The GCM library calls this to find the service to start, so incoming messages go to
     * GCMIntentService instead of the default name.
     */
    @Override
    protected String getGCMIntentServiceClassName( Context context )
    {
        return GCMIntentService.class.getName();
    }
}
