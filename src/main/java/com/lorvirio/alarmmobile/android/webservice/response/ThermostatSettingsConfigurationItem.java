/*
 * Describes one adjustable thermostat setting as a float range with a step size and a currently
 * selected value. It is identified by an int setting ID and carries an int read-write value that
 * this class stores without interpreting.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class ThermostatSettingsConfigurationItem {
    /**
     * The key under which ThermostatSettingsItem files this entry in its lookup map.
     */
    private int mSettingId;
    private float mMinValue;
    private float mMaxValue;
    private float mStepIncrementValue;
    private float mSelectedValue;
    private int mReadWrite;

    public int getSettingID() {
        return this.mSettingId;
    }

    public void setSettingID(int settingID) {
        this.mSettingId = settingID;
    }

    public float getMinValue() {
        return this.mMinValue;
    }

    public void setMinValue(float minValue) {
        this.mMinValue = minValue;
    }

    public float getMaxValue() {
        return this.mMaxValue;
    }

    public void setMaxValue(float mMaxValue) {
        this.mMaxValue = mMaxValue;
    }

    public float getStepIncrementValue() {
        return this.mStepIncrementValue;
    }

    public void setStepIncrementValue(float stepIncrementValue) {
        this.mStepIncrementValue = stepIncrementValue;
    }

    public float getSelectedValue() {
        return this.mSelectedValue;
    }

    public void setSelectedValue(float mSelectedValue) {
        this.mSelectedValue = mSelectedValue;
    }

    public int getReadWrite() {
        return mReadWrite;
    }

    public void setReadWrite(int readWrite) {
        this.mReadWrite = readWrite;
    }

}
