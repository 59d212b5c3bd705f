// Stand-in for the Google Cloud Messaging client library's GCMBroadcastReceiver (gcm.jar, not
// served), written from the app's calls. Passes every GCM intent it receives on to the intent
// service named by getGCMIntentServiceClassName.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
        // No wake lock is taken here, while gcm.jar's receiver holds one until the service has
        // handled the intent.
        context.startService(serviceIntent);
    }

    /**
     * @return the full class name of the app's GCMBaseIntentService; by default
     *         &lt;package&gt;.GCMIntentService
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
