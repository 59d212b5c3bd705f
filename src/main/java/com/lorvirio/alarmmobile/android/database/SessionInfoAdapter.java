/*
 * Declares the stored per-session settings as getter and setter pairs, some with a matching clear
 * method. The settings cover tutorial flags, app version, passcode and attempt count, customer ID,
 * login token, installation and TFA IDs, the geofence password, video resolutions, sound choices,
 * the selected thermostat and the dashboard position. Only the contract is declared here; how
 * values are stored is left to the implementing class.
 */
package com.lorvirio.alarmmobile.android.database;

public interface SessionInfoAdapter {

    boolean isFirstTimeTutorialCompleted();

    void setFirstTimeTutorialCompleted(boolean tutorialCompleted);

    boolean isTaggTutorialCompleted();

    void setCultureString(String cultureString);

    int getVersionCode();

    void setVersionCode(int versionCode);

    String getVersionName();

    void setVersionName(String versionName);

    String getPasscode();

    void setPasscode(String passcode);

    void clearPasscode();

    int getPasscodeAttempts();

    void setPasscodeAttempts(int attempts);

    void clearPasscodeAttempts();

    int getCustomerId();

    void setCustomerId(int customerId);

    void clearCustomerId();

    void clearUnitDescription();

    String getSeamlessLoginToken();

    void setSeamlessLoginToken(String token);

    void clearSeamlessLoginToken();

    void setTaggTutorialCompleted(boolean taggTutorialCompleted);

    String getInstallationUid();

    void setInstallationUid(String installationUid);

    String getTfaUid();

    void setTfaUid(String tfaUid);

    String getGeoFencePassword();

    void setGeoFencePassword(String clearPassword);

    void clearGeoFencePassword();

    boolean isScheduleTutorialCompleted();

    void setScheduleTutorialCompleted(boolean scheduleTutorialCompleted);

    String getVideoResolutions();

    void setVideoResolutions(String resolutions);

    /**
     * Each sound kind (alarm, silent alarm, non-alarm) has a URI string and a separate integer
     * option.
     */
    String getAlarmSoundUri();
    void setAlarmSoundUri(String uri);

    String getSilentAlarmSoundUri();
    void setSilentAlarmSoundUri(String uri);

    String getNonAlarmSoundUri();
    void setNonAlarmSoundUri(String uri);

    int getAlarmSoundOption();
    void setAlarmSoundOption(int option);

    int getSilentAlarmSoundOption();
    void setSilentAlarmSoundOption(int option);

    int getNonAlarmSoundOption();
    void setNonAlarmSoundOption(int option);

    /**
     * The selected thermostat is held as a device ID and can be cleared.
     */
    int getSelectedThermostat();
    void setSelectedThermostat(int deviceId);
    void clearSelectedThermostat();

    /**
     * Clears the panel type
     */
    void clearPanelType();

    /**
     * The dashboard position is a float with its own clear method.
     */
    float getDashboardPosition();
    void setDashboardPosition(float position);
    void clearDashboardPosition();
}
