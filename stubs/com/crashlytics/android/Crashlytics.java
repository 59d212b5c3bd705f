// Stand-in for Crashlytics (com.crashlytics.android, not served), written from the app's calls.
// Keeps in memory what the app logs (messages and exceptions, the newest 64 of each), its keys
// and the user id; nothing goes over the network.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final int MAX_ENTRIES = 64;

    private static final LinkedList<String> sLog = new LinkedList<String>();
    private static final LinkedList<Throwable> sExceptions = new LinkedList<Throwable>();
    private static final Map<String, Object> sKeys = new LinkedHashMap<String, Object>();
    private static String sUserIdentifier;

    public Crashlytics() {
    }

    /**
     * Works without Fabric.with, unlike Crashlytics, which ignores log calls made before the kit
     * is initialised.
     */
    public static synchronized void log(String message) {
        sLog.add(message);
        if (sLog.size() > MAX_ENTRIES) {
            sLog.removeFirst();
        }
    }

    public static synchronized void logException(Throwable throwable) {
        sExceptions.add(throwable);
        if (sExceptions.size() > MAX_ENTRIES) {
            sExceptions.removeFirst();
        }
    }

    public static synchronized void setInt(String key, int value) {
        sKeys.put(key, value);
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }
}
