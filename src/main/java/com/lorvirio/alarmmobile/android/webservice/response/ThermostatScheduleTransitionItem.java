/*
 * Describes one step of a thermostat schedule: a day of week, an end time, a converted setpoint
 * and its type, a combo logic value, and the remote temperature sensors it applies to. The sensor
 * IDs are held twice, as semicolon-separated text and as an integer list. Each of the two setters
 * rebuilds the other form, so either entry point leaves both describing the same IDs. Equality and
 * hashing read the text form and the int fields but not the list.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThermostatScheduleTransitionItem implements Serializable {

    private int mDayOfWeek;

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public int getSetpointConverted() {
        return mSetpointConverted;
    }

    public void setSetpointConverted(int setpointConverted) {
        mSetpointConverted = setpointConverted;
    }

    public int getSetpointType() {
        return mSetpointType;
    }

    public void setSetpointType(int setpointType) {
        mSetpointType = setpointType;
    }

    public String getRemoteTemperatureSensorIds() {
        return mRemoteTemperatureSensorIds;
    }

    public List<Integer> getRemoteTemperatureSensorIdsList() {
        return mRemoteTempSensorsIdList;
    }

    /**
     * Splits the text on ';' into ints in order, so "3;7" gives [3, 7]. A null or empty string
     * gives an empty list, and an empty middle token or a non-numeric token throws
     * NumberFormatException.
     */
    private void parseRtsIds() {
        ArrayList<Integer> rtsIds = new ArrayList<Integer>();

        if (mRemoteTemperatureSensorIds != null && !mRemoteTemperatureSensorIds.equals("")) {
            String[] split = getRemoteTemperatureSensorIds().split(";");
            for (String rtsId : split) {
                rtsIds.add(Integer.parseInt(rtsId));
            }
        }

        this.mRemoteTempSensorsIdList = rtsIds;
    }

    public void setRemoteTemperatureSensorIds(String remoteTemperatureSensorIds) {
        this.mRemoteTemperatureSensorIds = remoteTemperatureSensorIds;
        parseRtsIds();
    }

    private int mEndTime;
    private int mSetpointConverted;
    private int mSetpointType;

    public int getComboLogic() {
        return mComboLogic;
    }

    public void setComboLogic(int comboLogic) {
        mComboLogic = comboLogic;
    }

    private String mRemoteTemperatureSensorIds;
    private List<Integer> mRemoteTempSensorsIdList;
    private int mComboLogic;

    @Override
    public int hashCode() {
        // Combines the same six fields that equals checks, using multiplier 31, so equal items
        // hash equal; a null ID string adds 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + mComboLogic;
        result = prime * result + mDayOfWeek;
        result = prime * result + mEndTime;
        result = prime * result + ((mRemoteTemperatureSensorIds == null) ? 0 : mRemoteTemperatureSensorIds.hashCode());
        result = prime * result + mSetpointConverted;
        result = prime * result + mSetpointType;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ThermostatScheduleTransitionItem.
        if (getClass() != o.getClass()) {
            return false;
        }
        ThermostatScheduleTransitionItem other = (ThermostatScheduleTransitionItem) o;
        if (mComboLogic != other.mComboLogic) {
            return false;
        }
        if (mDayOfWeek != other.mDayOfWeek) {
            return false;
        }
        if (mEndTime != other.mEndTime) {
            return false;
        }
        // Two null strings count as equal, but null against "" does not, even though both parse to
        // an empty list.
        if (mRemoteTemperatureSensorIds == null) {
            if (other.mRemoteTemperatureSensorIds != null) {
                return false;
            }
        } else if (!mRemoteTemperatureSensorIds.equals(other.mRemoteTemperatureSensorIds)) {
            return false;
        }
        if (mSetpointConverted != other.mSetpointConverted) {
            return false;
        }
        return mSetpointType == other.mSetpointType;
    }

    /**
     * Keeps the given list object itself, then writes the text form by joining the IDs with ';'
     * and no trailing separator: [3, 7] gives "3;7", and an empty list gives "", which parses back
     * to an empty list.
     */
    public void setRemoteTemperatureSensorIdsList(List<Integer> tempSensorIdsList) {
        mRemoteTempSensorsIdList = tempSensorIdsList;

        // set mRemoteTemperatureSensorIds
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tempSensorIdsList.size(); i++) {
            sb.append(String.valueOf(tempSensorIdsList.get(i).intValue()));
            if (i != tempSensorIdsList.size() - 1) {
                sb.append(";");
            }
        }

        mRemoteTemperatureSensorIds = sb.toString();
    }
}
