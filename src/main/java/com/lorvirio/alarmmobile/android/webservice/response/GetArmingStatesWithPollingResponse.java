/*
 * Extends the arming-states response with a flag, set and read through its accessors, telling
 * whether polling succeeded.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetArmingStatesWithPollingResponse extends GetArmingStatesResponse{

    private boolean mPollingSucceeded;

    public boolean getPollingSucceeded() {
        return mPollingSucceeded;
    }
    public void setPollingSucceeded(boolean pollingSucceeded) {
        this.mPollingSucceeded = pollingSucceeded;
    }
}
