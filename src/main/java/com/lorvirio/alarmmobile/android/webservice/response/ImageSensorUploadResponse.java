/*
 * Response carrying one integer image sensor event status, stored and returned without any range
 * check.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class ImageSensorUploadResponse extends BaseResponse {
    private int mImageSensorEventStatus;

    public int getImageSensorEventStatus() {
        return mImageSensorEventStatus;
    }

    public void setImageSensorEventStatus(int imageSensorEventStatus) {
        this.mImageSensorEventStatus = imageSensorEventStatus;
    }
}
