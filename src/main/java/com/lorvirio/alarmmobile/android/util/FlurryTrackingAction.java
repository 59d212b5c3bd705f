/*
 * Passes the app's analytics calls straight to FlurryAgent: the agent's setup, session start and
 * end, and events with or without parameters. It holds no state of its own.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * The app's analytics calls (session start and end, named events with optional parameters),
 * handed on to the Flurry agent.
 */
public class FlurryTrackingAction {

    public static void init(Context context, String apiKey) {
        FlurryAgent.init(context, apiKey);
    }

    public static void onEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * The parameter map is passed on as given, with no checks or changes.
     */
    public static void onEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
