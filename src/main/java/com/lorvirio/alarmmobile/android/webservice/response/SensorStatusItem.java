/*
 * Describes one sensor status by device type, status code and description text, with an equals
 * over all three.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SensorStatusItem {
    private int mDeviceType;
    private int mDeviceStatus;
    private String mDeviceStatusDescription;
	
	public String getDeviceStatusDescription() { return mDeviceStatusDescription; }
	public int getDeviceType() { return mDeviceType; }
	public int getDeviceStatus() { return mDeviceStatus; }
	
	public void setDeviceStatusDescription(String deviceStatusDescription) { mDeviceStatusDescription = deviceStatusDescription; }
	public void setDeviceType(int deviceType) { mDeviceType = deviceType; }
	public void setDeviceStatus(int deviceStatus) { mDeviceStatus = deviceStatus; }

    public boolean equals(SensorStatusItem other) {
        if (other == null)
            return false;

        if (this == other)
            return true;

        // The negated OR of mismatches equals an AND of matches: type 3 with status 1 against type
        // 3 with status 2 hits the status mismatch, so the result is false.
        return !(!getDeviceStatusDescription().equals(other.getDeviceStatusDescription())
            || getDeviceType() != other.getDeviceType()
            || getDeviceStatus() != other.getDeviceStatus());
    }
}
