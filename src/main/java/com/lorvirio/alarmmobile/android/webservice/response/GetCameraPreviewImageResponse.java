/*
 * Preview image response that adds the raw image bytes to the found flag of its parent.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetCameraPreviewImageResponse extends GetCameraPreviewImageResponseWithoutFrame {

    private byte[] mRawBytes;

    public byte[] getRawBytes() {
        return mRawBytes;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.mRawBytes = rawBytes;
    }
}
