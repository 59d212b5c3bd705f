/*
 * Thumbnail response that adds raw thumbnail bytes, held and returned by reference, to the
 * thumbnail-less base type.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SavedClipThumbnailResponse extends SavedClipThumbnailResponseWithoutThumbnail {

    private byte[] mRawBytes;

    public byte[] getRawBytes() {
        return mRawBytes;
    }

    public void setRawBytes(byte[] rawBytes) {
        mRawBytes = rawBytes;
    }

}
