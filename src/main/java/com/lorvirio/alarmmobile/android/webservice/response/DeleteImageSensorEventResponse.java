/*
 * Reply to deleting an image sensor event, carrying an int event status beside BaseResponse's
 * token status.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class DeleteImageSensorEventResponse extends BaseResponse {

    private int mImageSensorEventStatus;

    public void setImageSensorEventStatus(int imageSensorEventStatus) {
        mImageSensorEventStatus = imageSensorEventStatus;
    }
}
