/*
 * Plain holder for one camera in a recording schedule entry: its MAC address, channel and
 * description, filled through setters and read back through matching getters with no validation.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RecordingsListCameraItem {	
	private String mMacAddress;
    /**
     * Defaults to 0 until setChannel is called.
     */
    private int mChannel;
    private String mCameraDescription;

    public String getMacAddress() { return mMacAddress; }
    public int getChannel() { return mChannel; }
    public String getCameraDescription() { return mCameraDescription; }

    public void setMacAddress(String macAddress) { mMacAddress = macAddress; }
    public void setChannel(int channel) { mChannel = channel; }
    public void setCameraDescription(String cameraDescription) { mCameraDescription = cameraDescription; }
}
