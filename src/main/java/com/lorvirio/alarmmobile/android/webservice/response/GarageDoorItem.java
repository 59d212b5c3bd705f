/*
 * Holds one garage door's id, name, status code and remote-control flag, filled through setters
 * and read back through getters, and compares two items field by field.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GarageDoorItem {

    private int mDeviceId;
    private String mDeviceName;
    private int mGarageDoorStatus;
    private boolean mSupportsRemoteControl;

    public int getGarageDoorId() {
        return mDeviceId;
    }

    public String getGarageDoorName() {
        return mDeviceName;
    }

    public int getGarageDoorStatus() {
        return mGarageDoorStatus;
    }

    public boolean getSupportsRemoteControl() {
        return mSupportsRemoteControl;
    }

    public void setGarageDoorId(int id) {
        mDeviceId = id;
    }

    public void setGarageDoorName(String garageDoorName) {
        mDeviceName = garageDoorName;
    }

    public void setGarageDoorStatus(int deviceStatus) {
        mGarageDoorStatus = deviceStatus;
    }

    public void setSupportsRemoteControl(
            boolean supportsRemoteControl) {
        mSupportsRemoteControl = supportsRemoteControl;
    }

    /**
     * This overloads rather than overrides equals(Object), so it runs only when the argument's
     * static type is GarageDoorItem; it checks id, name, status and remote-control flag in turn
     * and returns false at the first mismatch.
     */
    public boolean equals(GarageDoorItem item) {
        if (item == null) {
            return false;
        }
        if (this == item) {
            return true;
        }
        if ((getGarageDoorId() != item.getGarageDoorId())) {
            return false;
        }
        // String.equals is called on this item's name, so a null name here throws
        // NullPointerException, while a null name only on the other item gives false.
        if (!getGarageDoorName().equals(item.getGarageDoorName())) {
            return false;
        }
        if ((getGarageDoorStatus() != item.getGarageDoorStatus())) {
            return false;
        }
        if ((getSupportsRemoteControl() != item.getSupportsRemoteControl())) {
            return false;
        }
        return true;
    }
}
