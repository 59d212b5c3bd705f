/*
 * Response carrying one integer peek status, stored by the setter and returned as-is; the value is
 * not interpreted here.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class ImageSensorPeekResponse extends BaseResponse {
    private int mImageSensorPeekStatus;

    public int getImageSensorPeekStatus() {
        return mImageSensorPeekStatus;
    }

    public void setImageSensorPeekStatus(int imageSensorPeekStatus) {
        this.mImageSensorPeekStatus = imageSensorPeekStatus;
    }
}
