/*
 * Preview image response that reports only whether a preview image was found, without carrying any
 * image data.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetCameraPreviewImageResponseWithoutFrame extends BaseResponse {

    private boolean mPreviewImageFound;

    public boolean getPreviewImageFound() {
        return mPreviewImageFound;
    }

    public void setPreviewImageFound(boolean previewImageFound) {
        this.mPreviewImageFound = previewImageFound;
    }
}
