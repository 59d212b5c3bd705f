/*
 * Polls every 20 ms until AppTestSupport reports no request thread running or the shared test
 * timeout passes, whichever comes first. An interrupt restores the thread's flag and gives up the
 * wait at once.
 */
package com.lorvirio.alarmmobile.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before Robolectric sets up each test, waits (bounded) until the request threads that an earlier
 * test's app left running have ended. The set-up idles the main looper before the new application
 * exists; what such a thread posted just then would lay out the earlier MainActivity, whose layout
 * listener needs an application. Once they have ended, the set-up clears what they posted.
 * Registered in META-INF/services.
 */
public class RequestThreadsPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Reaching the deadline ends the wait quietly, and set-up goes on even if a thread still
        // runs.
        long deadline = System.currentTimeMillis() + StandInServerTestSupport.TIMEOUT_MILLIS;
        while (AppTestSupport.requestThreadRuns() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
