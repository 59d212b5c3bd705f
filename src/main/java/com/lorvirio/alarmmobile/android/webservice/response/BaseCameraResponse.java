package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Adds a camera request status to the token status every response carries.
 */
public class BaseCameraResponse extends BaseResponse {
    private int mCameraRequestStatus;

    public int getCameraRequestStatus() {
        return mCameraRequestStatus;
    }

    /**
     * Sets the camera status
     *
     * @param cameraRequestStatus the camera request status
     */
    public void setCameraRequestStatus(int cameraRequestStatus) {
        this.mCameraRequestStatus = cameraRequestStatus;
    }
}
