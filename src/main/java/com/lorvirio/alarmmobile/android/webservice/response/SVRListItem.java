/*
 * Extends CameraListItem with SVR data: an id, install date, RTSP endpoint, responding flag and
 * the cameras associated with it. Its equals first compares the inherited camera fields and these
 * SVR fields in one condition. It then checks pan-tilt presets and associated cameras element by
 * element, returning false at the first mismatch.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SVRListItem extends CameraListItem {
    private String mSvrId;
    private String mInstallDate;
    private String mRtspEndpoint;
    private boolean mIsResponding;
    /**
     * Kept by reference and null until setAssociatedCameras runs; equals treats a null list
     * specially.
     */
    private java.util.ArrayList<SVRAssociatedCameraListItem> mAssociatedCameras;

    public String getSvrId() { return mSvrId; }
    public void setSvrId(String svrId) { mSvrId = svrId; }
    public String getInstallDate() { return mInstallDate; }
    public void setInstallDate(String installDate) { mInstallDate = installDate; }
    public String getRtspEndpoint() { return mRtspEndpoint; }
    public void setRtspEndpoint(String rtspEndpoint) { mRtspEndpoint = rtspEndpoint; }
    public boolean isResponding() { return mIsResponding; }
    public void setResponding(boolean isResponding) { mIsResponding = isResponding; }
    public java.util.ArrayList<SVRAssociatedCameraListItem> getAssociatedCameras() { return mAssociatedCameras; }
    public void setAssociatedCameras(java.util.ArrayList<SVRAssociatedCameraListItem> associatedCameras) { mAssociatedCameras = associatedCameras; }

    /**
     * getMacAddress through getSupportsCenterCamera are inherited from CameraListItem. The
     * condition only compares list sizes or references, so the loops below are what check
     * elements: two SVRs alike except for the second of two presets pass the condition and fail in
     * the first loop.
     */
    public boolean equals(SVRListItem other) {
        boolean isEqual = false;
        if (other == null) {
            isEqual = false;
        } else if (this == other) {
            isEqual = true;
        } else if (getMacAddress().equals(other.getMacAddress())
                && getCameraDescription().equals(other.getCameraDescription())
                && getSupportsPanTilt() == other.getSupportsPanTilt()
                && getPanTiltPresets().size() == other.getPanTiltPresets().size()
                && getLocalEndpoint().equals(other.getLocalEndpoint())
                && getPublicEndpoint().equals(other.getPublicEndpoint())
                && getVpnEndpoint().equals(other.getVpnEndpoint())
                && getLogin().equals(other.getLogin())
                && getPassword().equals(other.getPassword())
                && getLocalConnectionMayWork() == other.getLocalConnectionMayWork()
                && getSupportsRecordNow() == other.getSupportsRecordNow()
                && getSupportsCenterCamera() == other.getSupportsCenterCamera()
                && getSvrId().equals(other.getSvrId())
                && getInstallDate().equals(other.getInstallDate())
                && getRtspEndpoint().equals(other.getRtspEndpoint())
                && isResponding() == other.isResponding()
                && (getAssociatedCameras() == other.getAssociatedCameras()
                    || (getAssociatedCameras() != null && other.getAssociatedCameras() != null
                        && getAssociatedCameras().size() == other.getAssociatedCameras().size())))
        {
            // Sizes already matched in the condition, so indexing the other list with the same i
            // stays in range.
            int panTiltSize = getPanTiltPresets().size();
            for (int i = 0; i < panTiltSize; i++)
                if (!getPanTiltPresets().get(i).equals(other.getPanTiltPresets().get(i)))
                    return false;
            // Associated cameras, when both lists are present, must also match element by element.
            if (getAssociatedCameras() != null && getAssociatedCameras() != other.getAssociatedCameras()) {
                // Both lists are non-null and equal in size here: the reference test skips this
                // block when both are the same list or both null, and a null list paired with a
                // non-null one has already failed the condition.
                int camerasSize = getAssociatedCameras().size();
                for (int i = 0; i < camerasSize; i++)
                    if (!getAssociatedCameras().get(i).equals(other.getAssociatedCameras().get(i)))
                        return false;
            }
            isEqual = true;
        }
        return isEqual;
    }
}
