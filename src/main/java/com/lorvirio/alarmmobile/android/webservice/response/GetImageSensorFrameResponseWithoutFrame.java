/*
 * Holds the image sensor event status code as a plain int, zero until set;
 * GetImageSensorFrameResponse extends it with the frame bytes.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetImageSensorFrameResponseWithoutFrame extends BaseResponse
{
    private int mImageSensorEventStatus;
    
    public int getImageSensorEventStatus()
	{
	    return mImageSensorEventStatus;
	}
	
	public void setImageSensorEventStatus(int imageSensorEventStatus)
	{
	    this.mImageSensorEventStatus = imageSensorEventStatus;
	}
	
}
