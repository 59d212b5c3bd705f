/*
 * Extends VideoFrameResponseWithoutFrame with the frame's raw bytes, which are stored and returned
 * by reference without copying.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class VideoFrameResponse extends VideoFrameResponseWithoutFrame 
{
	private byte[] mRawBytes;		

	public byte[] getRawBytes() 
	{
		return mRawBytes;
	}
	
	public void setRawBytes(byte[] rawBytes)
	{
		mRawBytes = rawBytes;
	}
}
