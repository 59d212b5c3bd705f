/*
 * Restarts the location service on any received broadcast when a geofence password is stored;
 * otherwise it only logs.
 */
package com.lorvirio.alarmmobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Logger;

public class BootReceiver extends BroadcastReceiver
{
    private static final Logger log = Logger.getLogger(BootReceiver.class.getCanonicalName() );
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The cast assumes the application context is AlarmMobile.
		AlarmMobile applicationState = ((AlarmMobile)context.getApplicationContext());

    	if( applicationState.getSessionInfoAdapter().getGeoFencePassword() != null )
    	{
    		// Chooses the fused or legacy service depending on Google Play services availability.
    		applicationState.startLocationService();
    	}
    	else
    	{
            log.fine("Geo password absent. Not starting the service.");
    	}
	}
}
