/*
 * Saved clip response that adds the clip's raw bytes to SavedClipResponseWithoutClip; the array is
 * stored and returned by reference.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SavedClipResponse extends SavedClipResponseWithoutClip
{

    /**
     * The raw bytes returned by the response.
     */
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
