/*
 * Sump pump entry that extends WaterItem with an integer alert status and the device id of its
 * associated water sensor, both 0 until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SumpPumpItem extends WaterItem {
    private int mAlertStatus;
    private int mAssociatedWaterSensorDeviceId;
	
	public int getAlertStatus() { return mAlertStatus; }
    public int getAssociatedWaterSensorDeviceId() { return mAssociatedWaterSensorDeviceId; }

    public void setAlertStatus(int alertStatus) { mAlertStatus = alertStatus; }
    public void setAssociatedWaterSensorDeviceId(int associatedWaterSensorDeviceId) { mAssociatedWaterSensorDeviceId = associatedWaterSensorDeviceId; }
}
