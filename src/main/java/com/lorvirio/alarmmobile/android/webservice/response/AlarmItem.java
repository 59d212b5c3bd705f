/*
 * Holds one alarm's description and date as plain strings, with a value comparison over both.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class AlarmItem {
    private String mAlarmDescription;
    private String mAlarmDate;

    public String getAlarmDescription() {
        return mAlarmDescription;
    }

    public String getAlarmDate() {
        return mAlarmDate;
    }

    public void setAlarmDescription(String alarmDescription) {
        this.mAlarmDescription = alarmDescription;
    }

    public void setAlarmDate(String alarmDate) {
        this.mAlarmDate = alarmDate;
    }

    /**
     * Takes an AlarmItem rather than Object, so it overloads Object.equals. Null gives false and
     * the same instance gives true; otherwise description, then date, are compared with
     * String.equals called on this item's own strings, so both must be set first.
     */
    public boolean equals(AlarmItem comparisonAlarmItem) {
        boolean equals = true;
        if (comparisonAlarmItem == null) {
            equals = false;
        } else if (this != comparisonAlarmItem) {
            if (!getAlarmDescription().equals(comparisonAlarmItem.getAlarmDescription())) {
                equals = false;
            } else if (!getAlarmDate().equals(comparisonAlarmItem.getAlarmDate())) {
                equals = false;
            }
        }
        return equals;
    }
}
