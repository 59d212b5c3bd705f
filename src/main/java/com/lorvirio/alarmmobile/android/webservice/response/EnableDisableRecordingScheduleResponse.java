package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Success flag for enabling or disabling a recording schedule.
 */
public class EnableDisableRecordingScheduleResponse extends BaseResponse {

    private boolean mSuccess;

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
