package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Holds the result of a login.
 */
public class BaseLoginResponse {
    /**
     * Plain holder filled by a parser; every field stays at its default until its setter runs.
     */
    private int mLoginResult;
    private String mSessionToken;
    private int mClientVersionStatus;
    private String mNewVersionDownloadUrl;
    private boolean mChallengeCodeRequired;
    private String mTfaInstructionsText;
    /**
     * Has a getter but no setter here, so it reads 0 unless set elsewhere in this class.
     */
    private int mTwoFactorStatus;

    public String getSessionToken() {
        return mSessionToken;
    }

    /**
     * @return the login result
     */
    public int getLoginResult() {
        return mLoginResult;
    }

    /**
     * @return the client version status
     */
    public int getClientVersionStatus() {
        return mClientVersionStatus;
    }

    /**
     * @return the URL where the client can download the new version
     */
    public String getNewVersionDownloadUrl() {
        return mNewVersionDownloadUrl;
    }

    /**
     * @return true if a challenge code is required to log in
     */
    public boolean isChallengeCodeRequired() {
        return mChallengeCodeRequired;
    }

    /**
     * @return the text needed to display the challenge code screen
     */
    public String getTfaInstructionsText() {
        return mTfaInstructionsText;
    }

    /**
     * @return the two factor status
     */
    public int getTwoFactorStatus() {
        return mTwoFactorStatus;
    }


    public void setSessionToken(String sessionToken) {
        this.mSessionToken = sessionToken;
    }

    public void setLoginResult(int loginResult) {
        this.mLoginResult = loginResult;
    }

    public void setClientVersionStatus(int clientVersionStatus) {
        this.mClientVersionStatus = clientVersionStatus;
    }

    public void setNewVersionDownloadUrl(String newVersionDownloadUrl) {
        this.mNewVersionDownloadUrl = newVersionDownloadUrl;
    }

    public void setChallengeCodeRequired(boolean challengeCodeRequired) {
        this.mChallengeCodeRequired = challengeCodeRequired;
    }

    public void setTfaInstructionsText(String tfaInstructionsText) {
        this.mTfaInstructionsText = tfaInstructionsText;
    }
}
