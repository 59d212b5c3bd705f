/*
 * Clears the request processor's queue and session whenever this receiver gets a broadcast,
 * reaching them through the AlarmMobile application context.
 */
package com.lorvirio.alarmmobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LanguageChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmMobile alarmMobile = (AlarmMobile) context.getApplicationContext();
		alarmMobile.getRequestProcessor().clearQueueAndSession();
	}
}
