/*
 * Result of adding or editing a fence: a success flag and an error message, beside the token
 * status from BaseResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class AddEditFenceResponse extends BaseResponse {
    private boolean mSuccess;

    private String mErrorMessage;

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

}
