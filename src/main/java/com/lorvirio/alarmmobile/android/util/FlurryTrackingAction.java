package com.lorvirio.alarmmobile.android.util;

import android.content.Context;

import java.util.Map;

/**
 * The app's analytics calls (session start and end, named events with optional parameters).
 *
 * The Flurry analytics library is not part of this build, so these calls are kept minimal on
 * purpose: nothing is recorded or sent, and nothing is logged (AndroidLoggingHandler calls
 * onEvent for every warning, so logging here could feed back into it). No caller uses a result.
 */
public class FlurryTrackingAction {

    public static void init(Context context, String apiKey) {
        // no analytics library in this build
    }

    public static void onEvent(String eventName) {
        // no analytics library in this build
    }

    public static void onEvent(String eventName, Map<String, String> parameters) {
        // no analytics library in this build
    }

    public static void onStartSession(Context context) {
        // no analytics library in this build
    }

    public static void onEndSession(Context context) {
        // no analytics library in this build
    }
}
