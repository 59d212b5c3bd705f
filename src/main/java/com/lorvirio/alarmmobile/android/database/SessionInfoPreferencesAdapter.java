/*
 * Keeps session settings and state in one private shared-preferences file, with a small in-memory
 * cache in front of most keys. Each cached key pairs a value field with a Loaded flag. The getter
 * reads preferences with a fixed default only while the flag is false. Each setter or clear first
 * writes or removes the key, then sets the field and raises the flag, so later reads skip storage.
 * Customer ID has no cache and goes to preferences on every call. Key strings are literals
 * repeated in each method, so a key's getter, setter and clear must use exactly the same text.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.Context;

/**
 * Stores session info in shared preferences and caches each value after its first read or write.
 */
public class SessionInfoPreferencesAdapter extends BasePreferencesAdapter implements SessionInfoAdapter {

    /**
     * Cached values. Each one is only meaningful once its matching Loaded flag below is true;
     * before that it still holds the Java default of null or 0.
     */
    private String mSeamlessLoginToken;
    private String mGeoFencePassword;
    private String mCultureString;
    private String mPasscode;
    private String mVersionName;
    private String mInstallationUid;
    private String mTfaUid;
    private String mUnitDescription;
    private String mVideoResolutions;
    private String mAlarmSoundUri;
    private String mSilentAlarmSoundUri;
    private String mNonAlarmSoundUri;
    private int mPanelType;
    private int mAlarmSoundOption;
    private int mSilentAlarmSoundOption;
    private int mNonAlarmSoundOption;
    private int mPasscodeAttempts;
    private int mVersionCode;
    private int mSelectedThermostatPosition;
    /**
     * The three tutorial fields hold 1 for completed and 0 otherwise, mirroring the int written to
     * preferences.
     */
    private int mScheduleTutorialCompleted;
    private int mTaggTutorialCompleted;
    private int mFirstTimeTutorialCompleted;
    /**
     * Cached as a float, though preferences hold it as text.
     */
    private float mDashboardPosition;

    /**
     * Flags start false so the first getter call reads preferences. Once a flag is true, its
     * getter returns the cached field and no longer sees changes made to the same preferences file
     * through other objects.
     */
    private boolean mSeamlessLoginTokenLoaded = false;
    private boolean mUnitDescriptionLoaded = false;
    private boolean mPanelTypeLoaded = false;
    private boolean mGeoFencePasswordLoaded = false;
    private boolean mCultureStringLoaded = false;
    private boolean mAlarmSoundOptionLoaded = false;
    private boolean mAlarmSoundUriLoaded = false;
    private boolean mSilentAlarmSoundOptionLoaded = false;
    private boolean mSilentAlarmSoundUriLoaded = false;
    private boolean mNonAlarmSoundOptionLoaded = false;
    private boolean mNonAlarmSoundUriLoaded = false;
    private boolean mPasscodeLoaded = false;
    private boolean mPasscodeAttemptsLoaded = false;
    private boolean mVersionCodeLoaded = false;
    private boolean mVersionNameLoaded = false;
    private boolean mInstallationUidLoaded = false;
    private boolean mTfaUidLoaded = false;
    private boolean mVideoResolutionsLoaded = false;
    private boolean mSelectedThermostatLoaded = false;
    private boolean mScheduleTutorialCompletedLoaded = false;
    private boolean mTaggTutorialCompletedLoaded = false;
    private boolean mFirstTimeTutorialCompletedLoaded = false;
    private boolean mDashboardPositionLoaded = false;

    public SessionInfoPreferencesAdapter(Context context) {
        // Opens the named file in private mode, so only this app can read it. Every instance built
        // here shares that file but keeps its own separate cache and flags.
        super(context.getSharedPreferences("SESSION_INFO_PREFERENCE_KEY", Context.MODE_PRIVATE));
    }

    @Override
    public synchronized void setSeamlessLoginToken(String seamlessLoginToken) {
        // Storage is written before the cache is updated, and the flag is raised last, so the
        // getter returns this value afterwards without another read.
        putString("SESSION_INFO_SEAMLESS_LOGIN_TOKEN_KEY", seamlessLoginToken);

        mSeamlessLoginToken = seamlessLoginToken;
        mSeamlessLoginTokenLoaded = true;
    }

    @Override
    public synchronized String getSeamlessLoginToken() {
        // A missing key yields null. The flag is raised even when the result is null, so a missing
        // key is read from storage only once per instance.
        if (!mSeamlessLoginTokenLoaded) {
            mSeamlessLoginToken = getString("SESSION_INFO_SEAMLESS_LOGIN_TOKEN_KEY", null);
            mSeamlessLoginTokenLoaded = true;
        }

        return mSeamlessLoginToken;
    }

    @Override
    public synchronized void clearSeamlessLoginToken() {
        remove("SESSION_INFO_SEAMLESS_LOGIN_TOKEN_KEY");

        // Resetting to null, the same default the getter uses, and marking it loaded keeps the
        // cache matching the removed key without a further read.
        mSeamlessLoginToken = null;
        mSeamlessLoginTokenLoaded = true;
    }

    @Override
    public synchronized void clearUnitDescription() {
        remove("SESSION_INFO_UNIT_DESCRIPTION_KEY");

        mUnitDescription = null;
        mUnitDescriptionLoaded = true;
    }

    @Override
    public synchronized void clearPanelType() {
        // Zero stands for the absent value in the cache, and the flag is raised so no read
        // follows.
        remove("SESSION_INFO_PANEL_TYPE_KEY");

        mPanelType = 0;
        mPanelTypeLoaded = true;
    }

    @Override
    public synchronized int getCustomerId() {
        // No cache here: each call reads preferences and returns -1 when the key is absent, for
        // example right after clearCustomerId.
        return getInt("SESSION_INFO_CUSTOMER_ID_KEY", -1);
    }

    @Override
    public synchronized void setCustomerId(int customerId) {
        putInt("SESSION_INFO_CUSTOMER_ID_KEY", customerId);
    }

    @Override
    public synchronized void clearCustomerId() {
        remove("SESSION_INFO_CUSTOMER_ID_KEY");
    }

    @Override
    public synchronized void setGeoFencePassword(String geoFencePassword) {
        // Same order as the login token: store first, then cache and raise the flag.
        putString("SESSION_INFO_GEOFENCE_PASSWORD_KEY", geoFencePassword);

        mGeoFencePassword = geoFencePassword;
        mGeoFencePasswordLoaded = true;

    }

    @Override
    public synchronized String getGeoFencePassword() {
        if (!mGeoFencePasswordLoaded) {
            mGeoFencePassword = getString("SESSION_INFO_GEOFENCE_PASSWORD_KEY", null);
            mGeoFencePasswordLoaded = true;
        }

        return mGeoFencePassword;
    }

    @Override
    public synchronized void clearGeoFencePassword() {
        remove("SESSION_INFO_GEOFENCE_PASSWORD_KEY");

        mGeoFencePassword = null;
        mGeoFencePasswordLoaded = true;
    }

    @Override
    public void setCultureString(String cultureString) {
        // Stored under its own key, then cached with its flag raised, like the other setters.
        putString("SESSION_INFO_CULTURE_STRING_KEY", cultureString);

        mCultureString = cultureString;
        mCultureStringLoaded = true;
    }

    @Override
    public void setAlarmSoundOption(int optionID) {
        // Option IDs are stored as plain ints; the getter falls back to 0 when the key is absent.
        putInt("SESSION_INFO_ALARM_SOUND_KEY", optionID);

        mAlarmSoundOption = optionID;
        mAlarmSoundOptionLoaded = true;
    }

    @Override
    public int getAlarmSoundOption() {
        if (!mAlarmSoundOptionLoaded) {
            mAlarmSoundOption = getInt("SESSION_INFO_ALARM_SOUND_KEY", 0);
            mAlarmSoundOptionLoaded = true;
        }

        return mAlarmSoundOption;
    }

    @Override
    public void setAlarmSoundUri(String uri) {
        putString("SESSION_INFO_ALARM_URI_KEY", uri);

        mAlarmSoundUri = uri;
        mAlarmSoundUriLoaded = true;
    }

    @Override
    public String getAlarmSoundUri() {
        if (!mAlarmSoundUriLoaded) {
            mAlarmSoundUri = getString("SESSION_INFO_ALARM_URI_KEY", null);
            mAlarmSoundUriLoaded = true;
        }

        return mAlarmSoundUri;
    }

    @Override
    public void setSilentAlarmSoundOption(int optionID) {
        putInt("SESSION_INFO_SILENT_ALARM_SOUND_KEY", optionID);

        mSilentAlarmSoundOption = optionID;
        mSilentAlarmSoundOptionLoaded = true;
    }

    @Override
    public int getSilentAlarmSoundOption() {
        if (!mSilentAlarmSoundOptionLoaded) {
            // Unlike the alarm and non-alarm options, the fallback here is 2, so an install that
            // never saved this option reads 2, not 0.
            mSilentAlarmSoundOption = getInt("SESSION_INFO_SILENT_ALARM_SOUND_KEY", 2);
            mSilentAlarmSoundOptionLoaded = true;
        }

        return mSilentAlarmSoundOption;
    }

    @Override
    public void setSilentAlarmSoundUri(String uri) {
        putString("SESSION_INFO_SILENT_ALARM_URI_KEY", uri);

        mSilentAlarmSoundUri = uri;
        mSilentAlarmSoundUriLoaded = true;
    }

    @Override
    public String getSilentAlarmSoundUri() {
        if (!mSilentAlarmSoundUriLoaded) {
            mSilentAlarmSoundUri = getString("SESSION_INFO_SILENT_ALARM_URI_KEY", null);
            mSilentAlarmSoundUriLoaded = true;
        }

        return mSilentAlarmSoundUri;
    }

    @Override
    public void setNonAlarmSoundOption(int optionID) {
        // Fallback for this option is 0, matching the alarm sound option rather than the silent
        // one.
        putInt("SESSION_INFO_NON_ALARM_SOUND_KEY", optionID);

        mNonAlarmSoundOption = optionID;
        mNonAlarmSoundOptionLoaded = true;
    }

    @Override
    public int getNonAlarmSoundOption() {
        if (!mNonAlarmSoundOptionLoaded) {
            mNonAlarmSoundOption = getInt("SESSION_INFO_NON_ALARM_SOUND_KEY", 0);
            mNonAlarmSoundOptionLoaded = true;
        }

        return mNonAlarmSoundOption;
    }

    @Override
    public void setNonAlarmSoundUri(String uri) {
        putString("SESSION_INFO_NON_ALARM_URI_KEY", uri);

        mNonAlarmSoundUri = uri;
        mNonAlarmSoundUriLoaded = true;
    }

    @Override
    public String getNonAlarmSoundUri() {
        if (!mNonAlarmSoundUriLoaded) {
            // The three sound URI getters all default to null, not an empty string.
            mNonAlarmSoundUri = getString("SESSION_INFO_NON_ALARM_URI_KEY", null);
            mNonAlarmSoundUriLoaded = true;
        }

        return mNonAlarmSoundUri;
    }

    @Override
    public void setPasscode(String newPasscode) {
        putString("SESSION_INFO_PASSCODE_KEY", newPasscode);

        mPasscode = newPasscode;
        mPasscodeLoaded = true;

    }

    @Override
    public String getPasscode() {
        if (!mPasscodeLoaded) {
            // A missing passcode reads as an empty string rather than null.
            mPasscode = getString("SESSION_INFO_PASSCODE_KEY", "");
            mPasscodeLoaded = true;
        }

        return mPasscode;
    }

    @Override
    public void clearPasscode() {
        remove("SESSION_INFO_PASSCODE_KEY");

        // Matches the getter's empty-string default, so a get after clear returns "" whether or
        // not storage was read.
        mPasscode = "";
        mPasscodeLoaded = true;
    }

    @Override
    public void setPasscodeAttempts(int attempts) {
        putInt("SESSION_INFO_PASSCODE_ATTEMPTS_KEY", attempts);

        mPasscodeAttempts = attempts;
        mPasscodeAttemptsLoaded = true;
    }

    @Override
    public int getPasscodeAttempts() {
        if (!mPasscodeAttemptsLoaded) {
            // A missing count reads as 0, the same value clearPasscodeAttempts caches.
            mPasscodeAttempts = getInt("SESSION_INFO_PASSCODE_ATTEMPTS_KEY", 0);
            mPasscodeAttemptsLoaded = true;
        }

        return mPasscodeAttempts;
    }

    @Override
    public void clearPasscodeAttempts() {
        remove("SESSION_INFO_PASSCODE_ATTEMPTS_KEY");

        // Zero equals the getter default, so the count after a clear is 0 with no read.
        mPasscodeAttempts = 0;
        mPasscodeAttemptsLoaded = true;
    }

    @Override
    public void setVersionCode(int code) {
        putInt("SESSION_INFO_VERSION_CODE", code);

        mVersionCode = code;
        mVersionCodeLoaded = true;
    }

    @Override
    public int getVersionCode() {
        if (!mVersionCodeLoaded) {
            // Defaults to 0 when no version code was ever saved.
            mVersionCode = getInt("SESSION_INFO_VERSION_CODE", 0);
            mVersionCodeLoaded = true;
        }

        return mVersionCode;
    }

    @Override
    public void setVersionName(String name) {
        putString("SESSION_INFO_VERSION_NAME", name);

        mVersionName = name;
        mVersionNameLoaded = true;
    }

    @Override
    public String getVersionName() {
        if (!mVersionNameLoaded) {
            // Version name, installation UID, TFA UID and video resolutions all default to ""
            // rather than null.
            mVersionName = getString("SESSION_INFO_VERSION_NAME", "");
            mVersionNameLoaded = true;
        }

        return mVersionName;
    }

    @Override
    public void setInstallationUid(String uid) {
        putString("SESSION_INFO_INSTALLATION_UID", uid);

        mInstallationUid = uid;
        mInstallationUidLoaded = true;
    }

    @Override
    public String getInstallationUid() {
        if (!mInstallationUidLoaded) {
            mInstallationUid = getString("SESSION_INFO_INSTALLATION_UID", "");
            mInstallationUidLoaded = true;
        }

        return mInstallationUid;
    }

    @Override
    public void setTfaUid(String uid) {
        putString("SESSION_INFO_TFA_UID", uid);

        mTfaUid = uid;
        mTfaUidLoaded = true;
    }

    @Override
    public String getTfaUid() {
        if (!mTfaUidLoaded) {
            mTfaUid = getString("SESSION_INFO_TFA_UID", "");
            mTfaUidLoaded = true;
        }

        return mTfaUid;
    }

    @Override
    public void setVideoResolutions(String resolutionString) {
        putString("SESSION_INFO_VIDEO_RESOLUTIONS", resolutionString);

        mVideoResolutions = resolutionString;
        mVideoResolutionsLoaded = true;

    }

    @Override
    public String getVideoResolutions() {
        if (!mVideoResolutionsLoaded) {
            // Kept as one opaque string; no parsing of the resolutions happens in this class.
            mVideoResolutions = getString("SESSION_INFO_VIDEO_RESOLUTIONS", "");
            mVideoResolutionsLoaded = true;
        }

        return mVideoResolutions;
    }

    @Override
    public void setSelectedThermostat(int selectedThermostat) {
        putInt("SESSION_INFO_SELECTED_THERMOSTAT_POSITION", selectedThermostat);

        mSelectedThermostatPosition = selectedThermostat;
        mSelectedThermostatLoaded = true;
    }

    @Override
    public int getSelectedThermostat() {
        if (!mSelectedThermostatLoaded) {
            // Position defaults to 0, which is also what clearSelectedThermostat caches.
            mSelectedThermostatPosition = getInt("SESSION_INFO_SELECTED_THERMOSTAT_POSITION", 0);
            mSelectedThermostatLoaded = true;
        }

        return mSelectedThermostatPosition;
    }

    @Override
    public void clearSelectedThermostat() {
        remove("SESSION_INFO_SELECTED_THERMOSTAT_POSITION");

        mSelectedThermostatPosition = 0;
        mSelectedThermostatLoaded = true;
    }

    @Override
    public void setScheduleTutorialCompleted(boolean isDone) {
        // The boolean is kept as int 1 or 0 in both storage and cache, so the getter can compare
        // against 1.
        if(isDone) {
            putInt("SESSION_INFO_SCHEDULE_TUTORIAL_COMPLETED", 1);
            mScheduleTutorialCompleted = 1;
        } else {
            putInt("SESSION_INFO_SCHEDULE_TUTORIAL_COMPLETED", 0);
            mScheduleTutorialCompleted = 0;
        }

        mScheduleTutorialCompletedLoaded = true;
    }

    @Override
    public boolean isScheduleTutorialCompleted() {
        if(!mScheduleTutorialCompletedLoaded) {
            // Default 0 means a tutorial never saved counts as not completed.
            mScheduleTutorialCompleted = getInt("SESSION_INFO_SCHEDULE_TUTORIAL_COMPLETED", 0);
            mScheduleTutorialCompletedLoaded = true;
        }

        // Only exactly 1 counts as done; any other stored int, for example 2, reads as false.
        return mScheduleTutorialCompleted == 1;
    }

    @Override
    public void setTaggTutorialCompleted(boolean isDone) {
        // Same 1 or 0 encoding as the schedule tutorial, under its own key.
        if(isDone) {
            putInt("SESSION_INFO_TAGG_TUTORIAL_COMPLETED", 1);
            mTaggTutorialCompleted = 1;
        } else {
            putInt("SESSION_INFO_TAGG_TUTORIAL_COMPLETED", 0);
            mTaggTutorialCompleted = 0;
        }

        mTaggTutorialCompletedLoaded = true;
    }

    @Override
    public boolean isTaggTutorialCompleted() {
        if(!mTaggTutorialCompletedLoaded) {
            mTaggTutorialCompleted = getInt("SESSION_INFO_TAGG_TUTORIAL_COMPLETED", 0);
            mTaggTutorialCompletedLoaded = true;
        }

        // As above, only a stored 1 returns true.
        return mTaggTutorialCompleted == 1;
    }

    @Override
    public void setFirstTimeTutorialCompleted(boolean isDone) {
        // Same encoding again; setting false writes 0 rather than removing the key.
        if(isDone) {
            putInt("SESSION_INFO_FIRST_TIME_TUTORIAL_COMPLETED", 1);
            mFirstTimeTutorialCompleted = 1;
        } else {
            putInt("SESSION_INFO_FIRST_TIME_TUTORIAL_COMPLETED", 0);
            mFirstTimeTutorialCompleted = 0;
        }

        mFirstTimeTutorialCompletedLoaded = true;
    }

    @Override
    public boolean isFirstTimeTutorialCompleted() {
        if(!mFirstTimeTutorialCompletedLoaded) {
            mFirstTimeTutorialCompleted = getInt("SESSION_INFO_FIRST_TIME_TUTORIAL_COMPLETED", 0);
            mFirstTimeTutorialCompletedLoaded = true;
        }

        return mFirstTimeTutorialCompleted == 1;
    }

    @Override
    public void setDashboardPosition(float scrollPosition) {
        // Stored as a string, parsed back in getDashboardPosition()
        String scrollString = String.valueOf(scrollPosition);
        // String.valueOf gives the float's shortest text form, for example 12.5f becomes "12.5",
        // which Float.parseFloat turns back into 12.5f exactly.
        putString("SESSION_INFO_DASHBOARD_SCROLL_POSITION", scrollString);

        mDashboardPosition = scrollPosition;
        mDashboardPositionLoaded = true;
    }

    @Override
    public float getDashboardPosition() {
        if(!mDashboardPositionLoaded) {
            // An absent key yields "0", which parses to 0.0f.
            String scrollString = getString("SESSION_INFO_DASHBOARD_SCROLL_POSITION", "0");
            // If the stored text is not a valid float, parseFloat throws NumberFormatException
            // before the flag is set, so the next call tries the read again.
            mDashboardPosition = Float.parseFloat(scrollString);

            mDashboardPositionLoaded = true;
        }

        return mDashboardPosition;
    }

    @Override
    public void clearDashboardPosition() {
        remove("SESSION_INFO_DASHBOARD_SCROLL_POSITION");

        // 0 matches the parse of the getter's "0" default, so reads after a clear see 0.0f.
        mDashboardPosition = 0;
        mDashboardPositionLoaded = true;
    }
}
