/*
 * Describes one device with its id, description, partition, a single type and a list of types, all
 * filled through setters.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class DeviceItem {
    private int mDeviceId;
    private String mDeviceDescription;
    private int mDevicePartition;
    private int mDeviceType;
    /**
     * A list of type codes kept beside the single mDeviceType; it is stored as given and not
     * merged with that value.
     */
    private ArrayList<Integer> mDeviceTypes;

    public int getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceId(int deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.mDeviceDescription = deviceDescription;
    }

    public void setDevicePartition(int devicePartition) {
        this.mDevicePartition = devicePartition;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setDeviceTypes(ArrayList<Integer> deviceTypes) {
        this.mDeviceTypes = deviceTypes;
    }
}
