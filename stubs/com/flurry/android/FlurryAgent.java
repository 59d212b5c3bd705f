// Stand-in for Flurry's analytics agent (com.flurry.android, not served), written from the app's
// calls. Keeps in memory the newest 64 events (name and parameters), taken once the agent is
// initialised, and whether a session is open; nothing goes over the network. It logs nothing:
// the app's AndroidLoggingHandler turns every warning into an event.
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final int MAX_EVENTS = 64;

    private static final LinkedList<Map.Entry<String, Map<String, String>>> sEvents =
            new LinkedList<Map.Entry<String, Map<String, String>>>();
    private static boolean sInitialized;
    private static boolean sSessionOpen;

    private FlurryAgent() {
    }

    /**
     * The context and key are ignored here, while Flurry uses the key to tie the app's events to
     * its project.
     */
    public static synchronized void init(Context context, String apiKey) {
        sInitialized = true;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, Collections.<String, String>emptyMap());
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (!sInitialized) {
            return;
        }
        sEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(eventName, parameters));
        if (sEvents.size() > MAX_EVENTS) {
            sEvents.removeFirst();
        }
    }

    public static synchronized void onStartSession(Context context) {
        sSessionOpen = true;
    }

    public static synchronized void onEndSession(Context context) {
        sSessionOpen = false;
    }

    /**
     * FlurryAgent has no such getter; it gives back the kept event names, oldest first.
     */
    public static synchronized List<String> getEventNames() {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> event : sEvents) {
            names.add(event.getKey());
        }
        return names;
    }

    public static synchronized boolean isSessionOpen() {
        return sSessionOpen;
    }
}
