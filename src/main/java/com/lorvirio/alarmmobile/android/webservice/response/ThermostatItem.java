/*
 * Carries one thermostat's reported state and capabilities: setpoints, the current reading, modes,
 * valid cool and heat ranges, fan options and remote temperature sensor selections. Most members
 * are plain accessors, but four setters take semicolon-separated ID strings and parse them into
 * integer lists right away through private helpers. The date setter likewise stores a parsed Date
 * beside the raw string, so each raw value and its derived form change in one call. The typed
 * equals compares the items member by member, including those derived lists, so it relies on the
 * list setters having run on both items.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class ThermostatItem {

    private int mDeviceId;
    private String mThermostatName;
    /**
     * Setback and temperature values are doubles, and equals compares them with exact ==, so 68.0
     * and 68.00001 count as different.
     */
    private double mAcSetBack;
    private double mHeaterSetBack;
    private double mCurrentTemperature;
    private int mTempUnits;
    private String mCurrentTemperatureDate;
    /**
     * Derived from mCurrentTemperatureDate inside setCurrentTemperatureDate and has no setter of
     * its own, so it changes only when the string is set.
     */
    private Date currentTemperatureDateParsed;
    private int mTemperatureMode;
    private int mProgrammingMode;
    private boolean mUpdateCommandWasSent;
    private boolean mHasPendingChange;
    private boolean mSupportsAutoMode;
    private int mMinValidCoolTemp;
    private int mMaxValidCoolTemp;
    private int mMinValidHeatTemp;
    private int mMaxValidHeatTemp;
    private boolean mSupportsFanMode;
    /**
     * Raw semicolon-separated text as received; mSupportedFanModesList is its parsed form and is
     * rebuilt each time this string is set.
     */
    private String mSupportedFanModes;
    private ArrayList<Integer> mSupportedFanModesList;
    private int mCurrentFanMode;
    /**
     * Raw text behind mSupportedFanDurationsList, parsed by parseFanDurations when set.
     */
    private String mSupportedFanDurations;
    private ArrayList<Integer> mSupportedFanDurationsList;
    /**
     * Raw text behind mSelectedRemoteTemperatureSensorIds, parsed by parseSelectedRtsIds when set.
     */
    private String mSelectedRtsIds;
    private ArrayList<Integer> mSelectedRemoteTemperatureSensorIds;
    /**
     * Raw text behind mEligibleRemoteTemperatureSensorIds, parsed by parseEligibleRtsIds when set.
     */
    private String mEligibleRtsIds;
    private ArrayList<Integer> mEligibleRemoteTemperatureSensorIds;
    private boolean mIsInMalfunction;
    private boolean mSupportsSchedules;
    private boolean mNeedsSetup;
    private boolean mSupportsAdvancedConfiguration;
    private boolean mSupportsRemoteTempSensorPairing;
    private double mForwardingAmbientTemperature;
    private boolean mSupportsCoolMode;
    private boolean mSupportsHeatMode;
    private boolean mSupportsCustomSetpointInSchedules;
    private int mRemoteTemperatureEnableStatus;

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getThermostatName() {
        return mThermostatName;
    }

    public double getAcSetBack() {
        return mAcSetBack;
    }

    public double getHeaterSetBack() {
        return mHeaterSetBack;
    }

    public double getCurrentTemperature() {
        return mCurrentTemperature;
    }

    public int getTempUnits() {
        return mTempUnits;
    }

    public String getCurrentTemperatureDate() {
        return mCurrentTemperatureDate;
    }

    public int getTemperatureMode() {
        return mTemperatureMode;
    }

    public int getProgrammingMode() {
        return mProgrammingMode;
    }

    public boolean getUpdateCommandWasSent() {
        return mUpdateCommandWasSent;
    }

    public boolean getHasPendingChange() {
        return mHasPendingChange;
    }

    public boolean getSupportsAutoMode() {
        return mSupportsAutoMode;
    }

    public int getMinValidCoolTemp() {
        return mMinValidCoolTemp;
    }

    public int getMaxValidCoolTemp() {
        return mMaxValidCoolTemp;
    }

    public int getMinValidHeatTemp() {
        return mMinValidHeatTemp;
    }

    public int getMaxValidHeatTemp() {
        return mMaxValidHeatTemp;
    }

    public boolean isInMalfunction() {
        return mIsInMalfunction;
    }

    public boolean getSupportsSchedules() {
        return mSupportsSchedules;
    }

    public void setDeviceId(int mDeviceID) {
        this.mDeviceId = mDeviceID;
    }

    public void setThermostatName(String mThermostatName) {
        this.mThermostatName = mThermostatName;
    }

    public void setAcSetBack(double mACSetBack) {
        this.mAcSetBack = mACSetBack;
    }

    public void setHeaterSetBack(double mHeaterSetBack) {
        this.mHeaterSetBack = mHeaterSetBack;
    }

    public void setCurrentTemperature(double mCurrentTemperature) {
        this.mCurrentTemperature = mCurrentTemperature;
    }

    public void setTempUnits(int mTempUnits) {
        this.mTempUnits = mTempUnits;
    }

    public Date getCurrentTemperatureDateParsed() {
        return currentTemperatureDateParsed;
    }

    public void setCurrentTemperatureDate(String mCurrentTemperatureDate) {
        this.mCurrentTemperatureDate = mCurrentTemperatureDate;
        // Sets the raw string and its parsed Date together so they describe the same moment; the
        // Date returned for a null or malformed string depends on StringUtils.parseGmtXmlDate.
        this.currentTemperatureDateParsed = StringUtils.parseGmtXmlDate(mCurrentTemperatureDate);
    }

    public void setTemperatureMode(int mTemperatureMode) {
        this.mTemperatureMode = mTemperatureMode;
    }

    public void setProgrammingMode(int mProgrammingMode) {
        this.mProgrammingMode = mProgrammingMode;
    }

    public void setUpdateCommandWasSent(boolean updateCommandWasSent) {
        this.mUpdateCommandWasSent = updateCommandWasSent;
    }

    public void setHasPendingChange(boolean hasPendingChange) {
        this.mHasPendingChange = hasPendingChange;
    }

    public void setSupportsAutoMode(boolean mSupportsAutoMode) {
        this.mSupportsAutoMode = mSupportsAutoMode;
    }

    public void setMinValidCoolTemp(int mMinValidCoolTemp) {
        this.mMinValidCoolTemp = mMinValidCoolTemp;
    }

    public void setMaxValidCoolTemp(int mMaxValidCoolTemp) {
        this.mMaxValidCoolTemp = mMaxValidCoolTemp;
    }

    public void setMinValidHeatTemp(int mMinValidHeatTemp) {
        this.mMinValidHeatTemp = mMinValidHeatTemp;
    }

    public void setMaxValidHeatTemp(int mMaxValidHeatTemp) {
        this.mMaxValidHeatTemp = mMaxValidHeatTemp;
    }

    public boolean getSupportsFanMode() {
        return mSupportsFanMode;
    }

    public void setSupportsFanMode(boolean mSupportsFanMode) {
        this.mSupportsFanMode = mSupportsFanMode;
    }

    /**
     * Private accessor, read only by parseFanModes.
     */
    private String getSupportedFanModes() {
        return mSupportedFanModes;
    }

    public void setSupportedFanModes(String mSupportedFanModes) {
        this.mSupportedFanModes = mSupportedFanModes;
        // Parsing happens at set time, so a malformed token throws NumberFormatException out of
        // this setter rather than later from the getter.
        mSupportedFanModesList = parseFanModes();
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes what equals sees on
     * this item.
     */
    public ArrayList<Integer> getSupportedFanModesList() {
        return mSupportedFanModesList;
    }

    public int getCurrentFanMode() {
        return mCurrentFanMode;
    }

    public void setCurrentFanMode(int mCurrentFanMode) {
        this.mCurrentFanMode = mCurrentFanMode;
    }

    private String getSupportedFanDurations() {
        return mSupportedFanDurations;
    }

    public void setSupportedFanDurations(String mSupportedFanDurations) {
        this.mSupportedFanDurations = mSupportedFanDurations;
        // Like the other parsers, a null or empty string gives an empty list, never null.
        parseFanDurations();
    }

    public ArrayList<Integer> getSupportedFanDurationsList() {
        return mSupportedFanDurationsList;
    }

    /**
     * Replaces only the parsed list; mSupportedFanDurations keeps its old text, so after an
     * outside call the two may describe different durations.
     */
    public void setSupportedFanDurationsList(ArrayList<Integer> mSupportedFanDurationsList) {
        this.mSupportedFanDurationsList = mSupportedFanDurationsList;
    }

    private String getSelectedRtsIds() {
        return mSelectedRtsIds;
    }

    /**
     * Outside code can set these IDs only as text, because the list setter is private; the list is
     * rebuilt from the text here.
     */
    public void setSelectedRemoteTemperatureSensorIds(String selectedRtsIds) {
        this.mSelectedRtsIds = selectedRtsIds;
        parseSelectedRtsIds();
    }

    public ArrayList<Integer> getSelectedRemoteTemperatureSensorIdsList() {
        return mSelectedRemoteTemperatureSensorIds;
    }

    /**
     * Private, and written only by parseSelectedRtsIds.
     */
    private void setSelectedRtsIdsList(ArrayList<Integer> selectedRtsIds) {
        this.mSelectedRemoteTemperatureSensorIds = selectedRtsIds;
    }

    private String getEligibleRtsIds() {
        return mEligibleRtsIds;
    }

    public void setEligibleRemoteTemperatureSensorIds(String eligibleRtsIds) {
        this.mEligibleRtsIds = eligibleRtsIds;
        parseEligibleRtsIds();
    }

    public ArrayList<Integer> getEligibleRemoteTemperatureSensorIdsList() {
        return mEligibleRemoteTemperatureSensorIds;
    }

    private void setEligibleRtsIdsList(ArrayList<Integer> eligibleRtsIds) {
        this.mEligibleRemoteTemperatureSensorIds = eligibleRtsIds;
    }

    /**
     * Splits on ';' and parses each token as a decimal int, keeping order and duplicates: "0;2;2"
     * gives [0, 2, 2]. String.split drops trailing empty tokens, so "1;2;" gives [1, 2], but an
     * empty token elsewhere, as in "1;;2", or a token with spaces makes Integer.parseInt throw
     * NumberFormatException. Unlike the other three parsers, this one returns the list for its
     * caller to assign instead of storing it.
     */
    private ArrayList<Integer> parseFanModes() {
        ArrayList<Integer> fanModes = new ArrayList<Integer>();

        if (mSupportedFanModes != null && !mSupportedFanModes.equals("")) {
            String[] split = getSupportedFanModes().split(";");

            for (String fanMode : split) {
                fanModes.add(Integer.parseInt(fanMode));
            }
        }

        return fanModes;
    }

    /**
     * Follows the same split-and-parse rules as parseFanModes, but stores the result through
     * setSupportedFanDurationsList instead of returning it.
     */
    private void parseFanDurations() {
        // A null or empty string gives an empty list.
        ArrayList<Integer> fanDurations = new ArrayList<Integer>();

        if (mSupportedFanDurations != null && !mSupportedFanDurations.equals("")) {
            String[] split = getSupportedFanDurations().split(";");

            for (String fanDuration : split) {
                fanDurations.add(Integer.parseInt(fanDuration));
            }
        }

        setSupportedFanDurationsList(fanDurations);
    }

    /**
     * Follows the same rules for the selected sensor IDs, so "12;15" gives [12, 15], and stores
     * the result through the private list setter.
     */
    private void parseSelectedRtsIds() {
        ArrayList<Integer> rtsIds = new ArrayList<Integer>();

        if (mSelectedRtsIds != null && !mSelectedRtsIds.equals("")) {
            String[] split = getSelectedRtsIds().split(";");
            for (String rtsId : split) {
                rtsIds.add(Integer.parseInt(rtsId));
            }
        }

        setSelectedRtsIdsList(rtsIds);
    }


    /**
     * Follows the same rules for the eligible sensor IDs, storing into
     * mEligibleRemoteTemperatureSensorIds.
     */
    private void parseEligibleRtsIds() {
        ArrayList<Integer> rtsIds = new ArrayList<Integer>();

        if (mEligibleRtsIds != null && !mEligibleRtsIds.equals("")) {
            String[] split = getEligibleRtsIds().split(";");
            for (String rtsId : split) {
                rtsIds.add(Integer.parseInt(rtsId));
            }
        }

        setEligibleRtsIdsList(rtsIds);
    }

    public void setIsInMalfunction(boolean mIsInMalfunction) {
        this.mIsInMalfunction = mIsInMalfunction;
    }

    public void setSupportsSchedules(boolean mSupportsSchedules) {
        this.mSupportsSchedules = mSupportsSchedules;
    }

    @Override
    public String toString() {
        // The text form is only the name, so it is null until a name has been set.
        return mThermostatName;
    }

    /**
     * Checks each compared member in turn and returns false at the first difference; reaching the
     * end means every checked member matched.
     */
    public boolean equals(ThermostatItem other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (getDeviceId() != other.getDeviceId()) {
            return false;
        }

        // Calls equals on this item's own name, so this side's name has to be non-null.
        if (!getThermostatName().equals(other.getThermostatName())) {
            return false;
        }

        if (getAcSetBack() != other.getAcSetBack()) {
            return false;
        }

        if (getHeaterSetBack() != other.getHeaterSetBack()) {
            return false;
        }

        if (getCurrentTemperature() != other.getCurrentTemperature()) {
            return false;
        }

        if (getTempUnits() != other.getTempUnits()) {
            return false;
        }

        if (getSupportsFanMode() != other.getSupportsFanMode()) {
            return false;
        }

        if (getCurrentFanMode() != other.getCurrentFanMode()) {
            return false;
        }

        // ArrayList.equals compares size and then elements in order, so "1;2" and "2;1" give
        // unequal items even though they hold the same IDs.
        if (!getSupportedFanModesList().equals(other.getSupportedFanModesList())) {
            return false;
        }

        if (!getSupportedFanDurationsList().equals(other.getSupportedFanDurationsList())) {
            return false;
        }

        if (!getEligibleRemoteTemperatureSensorIdsList().equals(other.getEligibleRemoteTemperatureSensorIdsList())) {
            return false;
        }

        if (!getSelectedRemoteTemperatureSensorIdsList().equals(other.getSelectedRemoteTemperatureSensorIdsList())) {
            return false;
        }

        // A null date on this side makes the items unequal even when the other date is also null;
        // only the raw strings are compared, not the parsed Dates.
        if (getCurrentTemperatureDate() == null || !getCurrentTemperatureDate().equals(other.getCurrentTemperatureDate())) {
            return false;
        }

        if (getTemperatureMode() != other.getTemperatureMode()) {
            return false;
        }

        if (getProgrammingMode() != other.getProgrammingMode()) {
            return false;
        }

        if (getUpdateCommandWasSent() != other.getUpdateCommandWasSent()) {
            return false;
        }

        if (getHasPendingChange() != other.getHasPendingChange()) {
            return false;
        }

        if (getSupportsAutoMode() != other.getSupportsAutoMode()) {
            return false;
        }

        if (getMinValidCoolTemp() != other.getMinValidCoolTemp()) {
            return false;
        }

        if (getMaxValidCoolTemp() != other.getMaxValidCoolTemp()) {
            return false;
        }

        if (getMinValidHeatTemp() != other.getMinValidHeatTemp()) {
            return false;
        }

        if (getMaxValidHeatTemp() != other.getMaxValidHeatTemp()) {
            return false;
        }

        if (isInMalfunction() != other.isInMalfunction()) {
            return false;
        }

        if (supportsAdvancedConfiguration() != other.supportsAdvancedConfiguration()) {
            return false;
        }

        if (getSupportsSchedules() != other.getSupportsSchedules()) {
            return false;
        }

        if (getNeedsSetup() != other.getNeedsSetup()) {
            return false;
        }

        if (supportsRemoteTempSensorPairing() != other.supportsRemoteTempSensorPairing()) {
            return false;
        }

        if (getForwardingAmbientTemperature() != other.getForwardingAmbientTemperature()) {
            return false;
        }

        return true;
    }

    public boolean getNeedsSetup() {
        return mNeedsSetup;
    }

    public void setNeedsSetup(boolean mNeedsSetup) {
        this.mNeedsSetup = mNeedsSetup;
    }

    public boolean supportsAdvancedConfiguration() {
        return mSupportsAdvancedConfiguration;
    }

    public void setSupportsAdvancedConfiguration(boolean mSupportsAdvancedConfiguration) {
        this.mSupportsAdvancedConfiguration = mSupportsAdvancedConfiguration;
    }

    public boolean supportsRemoteTempSensorPairing() {
        return mSupportsRemoteTempSensorPairing;
    }

    public void setSupportsRemoteTempSensorPairing(boolean mSupportsRemoteTempSensorPairing) {
        this.mSupportsRemoteTempSensorPairing = mSupportsRemoteTempSensorPairing;
    }

    public double getForwardingAmbientTemperature() {
        return this.mForwardingAmbientTemperature;
    }

    public void setForwardingAmbientTemperature(double mForwardingAmbientTemperature) {
        this.mForwardingAmbientTemperature = mForwardingAmbientTemperature;
    }

    public boolean supportsHeatMode() {
        return this.mSupportsHeatMode;
    }

    public void setSupportsHeatMode(boolean mSupportsHeatMode) {
        this.mSupportsHeatMode = mSupportsHeatMode;
    }

    public boolean supportsCoolMode() {
        return this.mSupportsCoolMode;
    }

    public void setSupportsCoolMode(boolean mSupportsCoolMode) {
        this.mSupportsCoolMode = mSupportsCoolMode;
    }

    public int getRemoteTemperatureEnableStatus() {
        return mRemoteTemperatureEnableStatus;
    }

    public void setRemoteTemperatureEnableStatus(int mRemoteTemperatureEnableStatus) {
        this.mRemoteTemperatureEnableStatus = mRemoteTemperatureEnableStatus;
    }

    public boolean supportsCustomSetpointInSchedules() {
        return mSupportsCustomSetpointInSchedules;
    }

    public void setSupportsCustomSetpointInSchedules(boolean mSupportsCustomSetpointInSchedules) {
        this.mSupportsCustomSetpointInSchedules = mSupportsCustomSetpointInSchedules;
    }
}
