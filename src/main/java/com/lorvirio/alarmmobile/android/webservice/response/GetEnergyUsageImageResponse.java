/*
 * Adds raw image bytes to the energy usage legend reply, keeping the array reference the setter
 * receives without copying it.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetEnergyUsageImageResponse extends GetEnergyUsageResponse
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
