/*
 * Describes one camera as listed by the webservice. It holds the MAC address, description,
 * pan-tilt support and preset names, the local, public and VPN endpoints, the login and password,
 * and capability flags. toString returns the description, so the object reads as that text
 * wherever toString is used for display. equals compares every field. It treats the preset lists
 * as equal only when they have the same size and the same names in the same order.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Represents information on a particular camera.
 */
public class CameraListItem {
    private String mMacAddress;
    private String mCameraDescription;
    private boolean mSupportsPanTilt;
    /**
     * Preset names in order. equals calls size on this list and on the other item's list, so both
     * must be set before comparing.
     */
    private ArrayList<String> mPanTiltPresets;
    private String mLocalEndpoint;
    private String mPublicEndpoint;
    private String mVpnEndpoint;
    private String mLogin;
    private String mPassword;
    private boolean mLocalConnectionMayWork;
    private boolean mSupportsRecordNow;
    private boolean mSupportsCenterCamera;

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getCameraDescription() {
        return mCameraDescription;
    }

    public boolean getSupportsPanTilt() {
        return mSupportsPanTilt;
    }

    public ArrayList<String> getPanTiltPresets() {
        return mPanTiltPresets;
    }

    public String getLocalEndpoint() {
        return mLocalEndpoint;
    }

    public String getPublicEndpoint() {
        return mPublicEndpoint;
    }

    public String getVpnEndpoint() {
        return mVpnEndpoint;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean getLocalConnectionMayWork() {
        return mLocalConnectionMayWork;
    }

    public boolean getSupportsRecordNow() {
        return mSupportsRecordNow;
    }

    public boolean getSupportsCenterCamera() {
        return mSupportsCenterCamera;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public void setCameraDescription(String cameraDescription) {
        this.mCameraDescription = cameraDescription;
    }

    public void setSupportsPanTilt(boolean supportsPanTilt) {
        this.mSupportsPanTilt = supportsPanTilt;
    }

    public void setPanTiltPresets(ArrayList<String> panTiltPresets) {
        this.mPanTiltPresets = panTiltPresets;
    }

    public void setLocalEndpoint(String localEndpoint) {
        this.mLocalEndpoint = localEndpoint;
    }

    public void setPublicEndpoint(String publicEndpoint) {
        this.mPublicEndpoint = publicEndpoint;
    }

    public void setVpnEndpoint(String vpnEndpoint) {
        this.mVpnEndpoint = vpnEndpoint;
    }

    public void setLogin(String login) {
        this.mLogin = login;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setLocalConnectionMayWork(boolean localConnectionMayWork) {
        this.mLocalConnectionMayWork = localConnectionMayWork;
    }

    public void setSupportsRecordNow(boolean supportsRecordNow) {
        this.mSupportsRecordNow = supportsRecordNow;
    }

    public void setSupportsCenterCamera(boolean supportsCenterCamera) {
        this.mSupportsCenterCamera = supportsCenterCamera;
    }

    @Override
    public String toString() {
        // Null until setCameraDescription has been called.
        return getCameraDescription();
    }

    /**
     * Null gives false and the same instance gives true. Otherwise a single condition first checks
     * every scalar field and the sizes of the preset lists, and the loop compares preset names by
     * index only if that condition holds. Every String field must be set on this item, since
     * equals is called on its values. The preset lists must be set on both items.
     */
    public boolean equals(CameraListItem comparisonCameraListItem) {
        boolean equals = true;

        if (comparisonCameraListItem == null) {
            equals = false;
        } else if (this != comparisonCameraListItem) {
            if (!(getMacAddress().equals(comparisonCameraListItem.getMacAddress())
                    && getCameraDescription().equals(comparisonCameraListItem.getCameraDescription())
                    && getSupportsPanTilt() == comparisonCameraListItem.getSupportsPanTilt()
                    && getPanTiltPresets().size() == comparisonCameraListItem.getPanTiltPresets().size()
                    && getLocalEndpoint().equals(comparisonCameraListItem.getLocalEndpoint())
                    && getPublicEndpoint().equals(comparisonCameraListItem.getPublicEndpoint())
                    && getVpnEndpoint().equals(comparisonCameraListItem.getVpnEndpoint())
                    && getLogin().equals(comparisonCameraListItem.getLogin())
                    && getPassword().equals(comparisonCameraListItem.getPassword())
                    && getLocalConnectionMayWork() == comparisonCameraListItem.getLocalConnectionMayWork()
                    && getSupportsRecordNow() == comparisonCameraListItem.getSupportsRecordNow()
                    && getSupportsCenterCamera() == comparisonCameraListItem.getSupportsCenterCamera())) {
                equals = false;
            } else {
                // The sizes already match here, so indexing the other list with the same index
                // cannot run past its end. Example: [Door, Yard] against [Yard, Door] passes the
                // size check, then differs at index 0, giving false.
                int presetsSize = getPanTiltPresets().size();
                for (int checkIndex = 0; checkIndex < presetsSize; checkIndex++) {
                    if (!(getPanTiltPresets().get(checkIndex).equals(comparisonCameraListItem.getPanTiltPresets().get(checkIndex)))) {
                        equals = false;
                        // The first mismatch decides the result, so the remaining presets are not
                        // compared.
                        break;
                    }
                }
            }
        }
        return equals;
    }
}
