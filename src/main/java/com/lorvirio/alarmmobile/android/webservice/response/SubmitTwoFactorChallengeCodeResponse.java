/*
 * Result of submitting a two-factor challenge code: a message, an integer status and a phone
 * number readable through getters. It also holds challenge-required and authorize-device flags and
 * a two-factor id, which have setters only.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SubmitTwoFactorChallengeCodeResponse extends BaseResponse {
    private boolean mChallengeCodeRequired;
    private boolean mShouldAuthorizeDevice;
    private String mTwoFactorId;
    private String mMessage;
    /**
     * Raw int status; 0 until setTwoFactorStatus runs.
     */
    private int mTwoFactorStatus;
    private String mPhoneNumber;

    public String getMessage() { return mMessage; }
    public int getTwoFactorStatus() { return mTwoFactorStatus; }
    public String getPhoneNumber() { return mPhoneNumber; }

    public void setChallengeCodeRequired(boolean challengeCodeRequired) { mChallengeCodeRequired = challengeCodeRequired; }
    public void setShouldAuthorizeDevice(boolean shouldAuthorizeDevice) { mShouldAuthorizeDevice = shouldAuthorizeDevice; }
    public void setTwoFactorId(String twoFactorId) { mTwoFactorId = twoFactorId; }
    public void setMessage(String message) { mMessage = message; }
    public void setTwoFactorStatus(int status) { mTwoFactorStatus = status; }
    public void setPhoneNumber(String phone) { mPhoneNumber = phone; }
}
