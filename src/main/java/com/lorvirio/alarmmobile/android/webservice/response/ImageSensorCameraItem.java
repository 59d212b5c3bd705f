/*
 * Plain holder for a camera's integer device id and its description text, with no base class and
 * no equality logic.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class ImageSensorCameraItem {

	private int mDeviceId;
	private String mDeviceDescription;

	public int getDeviceId() {
		return mDeviceId;
	}

	public String getDeviceDescription() {
		return mDeviceDescription;
	}

	public void setDeviceId(int deviceId) {
		this.mDeviceId = deviceId;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.mDeviceDescription = deviceDescription;
	}
}
