/*
 * Adds the raw frame bytes to the event status of the frame reply, storing the array reference
 * without a copy.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetImageSensorFrameResponse extends GetImageSensorFrameResponseWithoutFrame 
{
	private byte[] mRawBytes;
	
	public byte[] getRawBytes()
	{
		return mRawBytes;
	}
	
	public void setRawBytes(byte[] rawBytes)
	{
		this.mRawBytes = rawBytes;
	}
}
