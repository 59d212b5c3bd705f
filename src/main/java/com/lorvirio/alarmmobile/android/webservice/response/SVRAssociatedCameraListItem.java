/*
 * Camera list item tied to an SVR that adds a channel number to CameraListItem.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SVRAssociatedCameraListItem extends CameraListItem {

    private int mChannel;

    public int getChannel() { return mChannel; }
    public void setChannel(int channel) { mChannel = channel; }
}
