/*
 * Describes one remote temperature sensor: its device id, description, pairing state and the
 * device it is paired to, a malfunction flag, and a converted current temperature with a flag
 * telling whether that reading is real. toString yields the description, and equals compares only
 * the identity and status fields.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RemoteTemperatureSensorItem {
    private int deviceId;
    private String description;
    private boolean paired;
    private int pairedDeviceId;
    private boolean isInMalfunction;

    /**
     * The reading and its real-value flag are left out of equals, so two items that differ only in
     * temperature still compare equal.
     */
    private double currentTempConverted;
    private boolean mHasRealValue;

    public int getDeviceId() { return deviceId; }
    public String getDescription() { return description; }
    public boolean isPaired() { return paired; }
    public int getPairedDeviceId() { return pairedDeviceId; }
    public boolean isInMalfunction() { return isInMalfunction; }

    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
    public void setDescription(String desc) { description = desc; }
    public void setIsPaired(boolean paired) { this.paired = paired; }
    public void setPairedDeviceId(int pdid) { pairedDeviceId = pdid; }
    public void setIsInMalfunction(boolean isInMalfunction) { this.isInMalfunction = isInMalfunction; }

    /**
     * Returns the description as stored, which is null until setDescription runs.
     */
    @Override
    public String toString() { return description; }

    /**
     * Null gives false and the same instance gives true before any field is read; otherwise device
     * id, description text, paired flag, paired device id and malfunction flag must all match.
     */
    public boolean equals(RemoteTemperatureSensorItem other) {
        if (other == null)
            return false;

        if (this == other)
            return true;

        return getDeviceId() == other.getDeviceId()
            && getDescription().equals(other.getDescription())
            && isPaired() == other.isPaired()
            && getPairedDeviceId() == other.getPairedDeviceId()
            && isInMalfunction() == other.isInMalfunction();
    }

    public double getCurrentTempConverted() { return currentTempConverted; }
    public void setCurrentTempConverted(double currentTemp) { this.currentTempConverted = currentTemp; }
    public boolean hasRealValue() { return mHasRealValue; }
    public void setHasRealValue(boolean value) { mHasRealValue = value; }
}
