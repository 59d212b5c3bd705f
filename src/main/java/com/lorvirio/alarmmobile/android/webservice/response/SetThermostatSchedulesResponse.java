/*
 * Holds the outcome of a thermostat schedule save as plain mutable state: a has-error flag and an
 * optional message. They are filled through the setters and read back through the getters, next to
 * whatever the thermostat base response carries.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Result of saving thermostat schedules. Adds the error flag and message (attributes "he" and
 * "em") to the thermostat base response.
 */
public class SetThermostatSchedulesResponse extends BaseThermostatResponse {

    /**
     * A Java boolean field starts false, so a response that never had setHasError called reports
     * no error.
     */
    private boolean mHasError;
    private String mErrorMessage;

    public boolean isHasError() {
        return mHasError;
    }

    public void setHasError(boolean hasError) {
        mHasError = hasError;
    }

    /**
     * This is null when the response carried no message.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
