package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Current panel status split into alarms, troubles, arming states and sensor states.
 */
public class GetCurrentStatusNewResponse extends BaseResponse {

    private ArrayList<AlarmItem> mAlarmItems;
    private ArrayList<TroubleItem> mTroubleItems;
    private ArrayList<ArmingStateItem> mArmingStateItems;
    private ArrayList<SensorStatusItem> mSensorStatusItems;
    private boolean mHasSearchRadius;

    public boolean hasSearchRadius() {
        return mHasSearchRadius;
    }

    public ArrayList<AlarmItem> getAlarmItems() {
        return mAlarmItems;
    }

    public ArrayList<TroubleItem> getTroubleItems() {
        return mTroubleItems;
    }

    public ArrayList<ArmingStateItem> getArmingStateItems() {
        return mArmingStateItems;
    }

    public ArrayList<SensorStatusItem> getSensorStatusItems() {
        return mSensorStatusItems;
    }

    public void setHasSearchRadius(boolean hasSearchRadius) {
        mHasSearchRadius = hasSearchRadius;
    }

    public void setAlarmItems(ArrayList<AlarmItem> alarmItems) {
        mAlarmItems = alarmItems;
    }

    public void setTroubleItems(ArrayList<TroubleItem> troubleItems) {
        mTroubleItems = troubleItems;
    }

    public void setArmingStateItems(ArrayList<ArmingStateItem> armingStateItems) {
        mArmingStateItems = armingStateItems;
    }

    public void setSensorStatusItems(ArrayList<SensorStatusItem> sensorStatusItems) {
        mSensorStatusItems = sensorStatusItems;
    }

    /** Compares two GetCurrentStatusNewResponse objects */
    public boolean equals(GetCurrentStatusNewResponse item) {
        //Check for null
        if (item == null) {
            return false;
        }
        //Check if we're checking the same object
        if (this == item) {
            return true;
        }
        //Check the search radius flag
        if(hasSearchRadius() != item.hasSearchRadius()) {
            return false;
        }
        //Check to see if the lists are the same size
        if (getAlarmItems().size() != item.getAlarmItems().size()) {
            return false;
        }
        //Check to see if the lists are the same size
        if (getArmingStateItems().size() != item.getArmingStateItems().size()) {
            return false;
        }
        //Check to see if the lists are the same size
        if (getSensorStatusItems().size() != item.getSensorStatusItems().size()) {
            return false;
        }
        //Check to see if the lists are the same size
        if (getTroubleItems().size() != item.getTroubleItems().size()) {
            return false;
        }

        //Compare the items in the lists
        for (int i = 0, size = getAlarmItems().size(); i < size; i++) {
            if (!getAlarmItems().get(i).equals(item.getAlarmItems().get(i))) {
                return false;
            }
        }
        for (int i = 0, size = getArmingStateItems().size(); i < size; i++) {
            if (!getArmingStateItems().get(i).equals(item.getArmingStateItems().get(i))) {
                return false;
            }
        }
        for (int i = 0, size = getSensorStatusItems().size(); i < size; i++) {
            if (!getSensorStatusItems().get(i).equals(item.getSensorStatusItems().get(i))) {
                return false;
            }
        }
        for (int i = 0, size = getTroubleItems().size(); i < size; i++) {
            if (!getTroubleItems().get(i).equals(item.getTroubleItems().get(i))) {
                return false;
            }
        }

        //All items match
        return true;
    }
}
