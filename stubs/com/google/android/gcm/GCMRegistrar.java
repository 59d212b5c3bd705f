// Stand-in for the Google Cloud Messaging client library's GCMRegistrar (gcm.jar, not served),
// written from the app's calls. There is no GCM server here: register() makes a registration id
// on the device and, like the server, hands it to the app as a
// com.google.android.c2dm.intent.REGISTRATION broadcast to the app's own GCM receiver, which
// passes it to the GCMBaseIntentService that stores it and calls onRegistered. unregister() goes
// the same way with the "unregistered" extra. An id belongs to the app version that registered it:
// after an update getRegistrationId() gives "" until the app registers again, which the app's
// update check does (GCMRegistrationChecker.doGcmNeedsToReregisterCheck).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private GCMRegistrar() {
    }

    /**
     * GCM needs API level 8 (Froyo) or later.
     */
    public static void checkDevice(Context context) {
        // Only the API level is checked; gcm.jar's checkDevice also throws IllegalStateException
        // when the com.google.android.gsf package is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Checks that the manifest declares the &lt;package&gt;.permission.C2D_MESSAGE permission and a
     * receiver in this package for both GCM actions.
     *
     * @throws IllegalStateException when something is missing
     */
    public static void checkManifest(Context context) {
        final String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        // Receivers are not checked for the com.google.android.c2dm.permission.SEND permission,
        // which gcm.jar's checkManifest demands of them.
        findReceiver(context, ACTION_REGISTRATION);
        findReceiver(context, ACTION_RECEIVE);
    }

    /**
     * @return the stored registration id, or "" when the device is not registered or the app was
     *         updated since it registered
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences preferences = preferences(context);
        if (preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != appVersion(context)) {
            return "";
        }
        return preferences.getString(PROPERTY_REG_ID, "");
    }

    /**
     * The registration id is random; it is not made from the sender ids, which are never read.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        final Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        final Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Stores the id ("" clears it); called by GCMBaseIntentService when the registration intent
     * arrives.
     */
    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).putInt(PROPERTY_APP_VERSION, appVersion(context)).apply();
    }

    private static int appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The app's own package is not installed", e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A registration broadcast addressed to the app's own GCM receiver. It names the receiver,
     * as a broadcast from the app to its own receiver may, whatever permission the receiver asks
     * of other senders.
     */
    private static Intent registrationIntent(Context context) {
        final Intent intent = new Intent(ACTION_REGISTRATION);
        intent.addCategory(context.getPackageName());
        intent.setComponent(findReceiver(context, ACTION_REGISTRATION));
        return intent;
    }

    private static ComponentName findReceiver(Context context, String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            throw new IllegalStateException("No receiver for action " + action);
        }
        return new ComponentName(receivers.get(0).activityInfo.packageName, receivers.get(0).activityInfo.name);
    }
}
