/*
 * Result of sending a two-factor code: a message, an integer status code and a phone number, held
 * as set with no checks.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SendTwoFactorCodeResponse extends BaseResponse {
    private String mMessage;
    /**
     * Raw int status from the response; 0 until setTwoFactorStatus runs.
     */
    private int mTwoFactorStatus;
    private String mPhoneNumber;

    public String getMessage() { return mMessage; }
    public int getTwoFactorStatus() { return mTwoFactorStatus; }
    public String getPhoneNumber() { return mPhoneNumber; }

    public void setMessage(String message) { mMessage = message; }
    public void setTwoFactorStatus(int status) { mTwoFactorStatus = status; }
    public void setPhoneNumber(String phone) { mPhoneNumber = phone; }
}
