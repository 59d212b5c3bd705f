/*
 * Holds one editable thermostat schedule in a process-wide singleton. init stores the server
 * response and temperature units, then initWithList derives the standard setpoints and sensor
 * lists per type, nests the transitions by day, trims them to two days for a two-day schedule, and
 * infers the setpoint count from the first day's length. Callers then edit blocks by day and box
 * index, and edits to a standard type spread to every block of that type. getSendableList expands
 * a two-day schedule back to seven days and flattens it. init must run first, since the other
 * methods read the state it sets.
 */
package com.lorvirio.alarmmobile.android.manager;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.util.ThermostatSchedulesConversions;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSchedulesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.util.ArrayList;
import java.util.List;

public class ThermostatScheduleManager {

    /**
     * Created lazily by getInstance; clear drops it, so the next getInstance returns a new,
     * uninitialised manager.
     */
    private static ThermostatScheduleManager mManager = null;

    private SparseIntArray mStandardSetpoints; // Keyed by the standard setpoint types 1, 2 and 3
    /**
     * Sensor id lists for standard types 1 to 3, each taken from the first block of that type; a
     * type absent from the list maps to a new empty list.
     */
    private SparseArray<List<Integer>> mStandardRtsLists;
    /**
     * 0 when the first day holds exactly two blocks, otherwise 1, and also 1 when no days are
     * loaded; switchSchedule compares against the same codes.
     */
    private int mNumberOfSetpoints;
    private int mScheduleType; // 0 for a two-day schedule, 1 for a seven-day schedule
    /**
     * Outer index is the day, inner index the box; holds seven days, or two days for a two-day
     * schedule.
     */
    private List<List<ThermostatScheduleTransitionItem>> mTransitionsList;

    /**
     * Kept so switchSchedule can reload one of the four template lists, and so isScheduleLoaded
     * can report whether init has run.
     */
    private GetThermostatSchedulesResponse mInitialResponse;
    private int mTemperatureUnits;

    private ThermostatScheduleManager() {
        // exists only to defeat instantiation.
    }

    public static ThermostatScheduleManager getInstance() {
        if (mManager == null) {
            mManager = new ThermostatScheduleManager();
        }

        return mManager;
    }

    public void init(GetThermostatSchedulesResponse response, int tempUnits) {
        mInitialResponse = response;
        mTemperatureUnits = tempUnits;
        // Must be set before initWithList, because convertToTwoIfShould reads it.
        mScheduleType = response.getTwoDay() ? 0 : 1;
        initWithList(response.getThermostatScheduleTransitionList());
    }

    private void initWithList(List<ThermostatScheduleTransitionItem> list) {
        // Standard values are read from the flat list before it is nested, and setpoints are
        // converted with mTemperatureUnits, so the units must already be set.
        loadStandardSetpointsFromList(list);
        loadStandardRtsFromList(list);

        mTransitionsList = ThermostatSchedulesConversions.arrayListToNestedList(
                ThermostatSchedulesConversions.convertToLimits(list));
        // Runs after nesting and before setNumberOfSetpoints, which counts the boxes of the
        // trimmed first day.
        mTransitionsList = convertToTwoIfShould();
        setNumberOfSetpoints();
    }

    /**
     * Reloads only when the count or the day type differs; e.g. switchSchedule(1, 0) loads the
     * template 24 list and trims it to two days. Any other pair of values only updates
     * mScheduleType.
     */
    public void switchSchedule(int setpoints, int days) {
        // Check whether or not we need to update
        if (setpoints != mNumberOfSetpoints || days != mScheduleType) {
            mScheduleType = days;
            if (setpoints == 0 && days == 1) { // Template 72
                initWithList(mInitialResponse.getTemplate72ScheduleTransitionList());
            } else if (setpoints == 1 && days == 1) { // Template 74
                initWithList(mInitialResponse.getTemplate74ScheduleTransitionList());
            } else if (setpoints == 0 && days == 0) { // Template 22
                initWithList(mInitialResponse.getTemplate22ScheduleTransitionList());
            } else if (setpoints == 1 && days == 0) { // Template 24
                initWithList(mInitialResponse.getTemplate24ScheduleTransitionList());
            }
        }
    }

    public List<ThermostatScheduleTransitionItem> getSendableList() {
        List<List<ThermostatScheduleTransitionItem>> listOfList = mTransitionsList;
        // A two-day schedule is stored as two day lists, so it is expanded to seven before
        // flattening.
        if (mScheduleType == 0) {
            listOfList = ThermostatSchedulesConversions.convertTwoDayToSevenDaySchedule(mTransitionsList);
        }

        List<ThermostatScheduleTransitionItem> newList = ThermostatSchedulesConversions.
                nestedListToArrayList(listOfList);

        return ThermostatSchedulesConversions.convertToSendableList(newList);
    }

    public void setNumberOfSetpoints() {
        // With nothing loaded, the count falls back to 1.
        if (mTransitionsList == null || mTransitionsList.size() == 0) {
            mNumberOfSetpoints = 1;
        } else {
            if (mTransitionsList.get(0).size() == 2) {
                mNumberOfSetpoints = 0;
            } else {
                mNumberOfSetpoints = 1;
            }
        }
    }

    public static void clear() {
        mManager = null;
    }

    public boolean isScheduleLoaded() {
        return mInitialResponse != null;
    }

    // For a two-day schedule, keep only days 2 and 0 of the full list
    private List<List<ThermostatScheduleTransitionItem>> convertToTwoIfShould() {
        // Stored day 2 becomes index 0 and stored day 0 becomes index 1, so the full list needs at
        // least three days; a seven-day schedule returns the same list unchanged.
        List<List<ThermostatScheduleTransitionItem>> listOfList = mTransitionsList;
        if (mScheduleType == 0) {
            listOfList = new ArrayList<>();
            listOfList.add(mTransitionsList.get(2));
            listOfList.add(mTransitionsList.get(0));
        }

        return listOfList;
    }

    private void loadStandardSetpointsFromList(List<ThermostatScheduleTransitionItem> list) {
        // The maps are created once and reused, so a later init or switchSchedule overwrites keys
        // 1 to 3 in place.
        if (mStandardSetpoints == null) {
            mStandardSetpoints = new SparseIntArray();
        }
        mStandardSetpoints.put(1,
                ThermostatSchedulesConversions.getSetpoint(list, 1,
                        mTemperatureUnits));
        mStandardSetpoints.put(2,
                ThermostatSchedulesConversions.getSetpoint(list, 2,
                        mTemperatureUnits));
        mStandardSetpoints.put(3,
                ThermostatSchedulesConversions.getSetpoint(list, 3,
                        mTemperatureUnits));
        // Custom setpoints (type 0) are not stored
    }

    private void loadStandardRtsFromList(List<ThermostatScheduleTransitionItem> list) {
        if (mStandardRtsLists == null) {
            mStandardRtsLists = new SparseArray<>();
        }
        mStandardRtsLists.put(1, getRtsFromList(list, 1));
        mStandardRtsLists.put(2, getRtsFromList(list, 2));
        mStandardRtsLists.put(3, getRtsFromList(list, 3));
    }

    private boolean isStandardSetpoint(int setpointMode) {
        boolean isIt = false;

        switch (setpointMode) {
            case 1:
            case 2:
            case 3:
                isIt = true;
                break;
        }

        return isIt;
    }

    public void setStandardSetpoint(int setpointMode, int setpoint) {
        if (!isStandardSetpoint(setpointMode)) {
            throw new IllegalArgumentException("Cannot accept non-standard setpoint type");
        }

        // Store the value first, then push it to every block currently of this type.
        mStandardSetpoints.put(setpointMode, setpoint);
        updateTempForStandardSetpoint(setpointMode, setpoint);
    }

    public int getStandardSetpoint(int setpointMode) {
        if (!isStandardSetpoint(setpointMode)) {
            throw new IllegalArgumentException("Cannot accept non-standard setpoint type");
        }

        return mStandardSetpoints.get(setpointMode);
    }

    public void updateEndTime(int day, int box, int endTime) {
        // Uses day and box directly, without the wrap that the other positional methods apply.
        List<ThermostatScheduleTransitionItem> item = mTransitionsList.get(day);
        item.get(box).setEndTime(endTime);
    }

    public void setCustomSetpoint(int day, int box, int setpoint) {
        ThermostatScheduleTransitionItem transitionItem =
                mTransitionsList.get(getDay(day, box)).get(getBox(box));
        // Writing a setpoint makes the block custom (type 0), so later setStandardSetpoint calls
        // no longer change it.
        transitionItem.setSetpointType(0);
        transitionItem.setSetpointConverted(setpoint);
    }

    public int getSetpointAtPosition(int day, int box) {
        return mTransitionsList.get(getDay(day, box)).get(getBox(box)).getSetpointConverted();
    }

    public List<Integer> getCustomRtsList(int day, int box) {
        return mTransitionsList.get(getDay(day, box)).get(getBox(box)).getRemoteTemperatureSensorIdsList();
    }

    public int getModeAtPosition(int day, int box) {
        return mTransitionsList.get(getDay(day, box)).get(getBox(box)).getSetpointType();
    }

    // A box one past the last of the day wraps to the next day on a seven-day schedule
    private int getDay(int day, int box) {
        // The first day's length serves as the box count for every day. Example: with 4 boxes,
        // getDay(6, 4) on a seven-day schedule gives 0 and getBox(4) gives 0, so the position is
        // day 0's first block; on a two-day schedule the day stays the same and the box wraps
        // within that day.
        return box == mTransitionsList.get(0).size() && mScheduleType == 1 ?
                (day + 1) % 7 : day;
    }

    private int getBox(int box) {
        return box == mTransitionsList.get(0).size() ? 0
                : box;
    }

    public int[][] getCalendarDotsArray() {
        return ThermostatSchedulesConversions.getCalendarViewArray(mTransitionsList);
    }

    public int getNumberOfSetpoints() {
        return mNumberOfSetpoints;
    }

    public int getScheduleType() {
        return mScheduleType;
    }

    public void setMode(int day, int box, int setpointMode) {
        List<ThermostatScheduleTransitionItem> list = mTransitionsList.get(day);
        List<ThermostatScheduleTransitionItem> workingList =
                mTransitionsList.get(getDay(day, box));
        // The type is set whatever its value; only standard types 1 to 3 also take that type's
        // stored setpoint and sensor list, while type 0 keeps the block's previous values.
        workingList.get(getBox(box)).setSetpointType(setpointMode);

        // If we're just setting to a standard setpoint, update temp to that setpoint,
        // and update RTS list to standard RTS list
        if (isStandardSetpoint(setpointMode)) {
            workingList.get(getBox(box)).setSetpointConverted(getStandardSetpoint(setpointMode));
            // The block receives the same list instance held in mStandardRtsLists for that type.
            workingList.get(getBox(box)).setRemoteTemperatureSensorIdsList(getStandardRtsList(setpointMode));
        }
    }

    // Updates all blocks with the specified mode to have the specified setpoint
    private void updateTempForStandardSetpoint(int setpointMode, int setpoint) {
        // Matches on the current type, so custom blocks of type 0 are never touched.
        for (List<ThermostatScheduleTransitionItem> dayList : mTransitionsList) {
            for (ThermostatScheduleTransitionItem block : dayList) {
                if (block.getSetpointType() == setpointMode) {
                    block.setSetpointConverted(setpoint);
                }
            }
        }
    }

    // Updates all blocks with the specified mode to have the specified RTS list
    private void updateRtsForStandardSetpoint(int setpointMode, List<Integer> rtList) {
        for (List<ThermostatScheduleTransitionItem> dayList : mTransitionsList) {
            for (ThermostatScheduleTransitionItem block : dayList) {
                if (block.getSetpointType() == setpointMode) {
                    block.setRemoteTemperatureSensorIdsList(rtList);
                }
            }
        }
    }

    public void setRtsForCustomSetpoint(int day, int box, List<Integer> rtsList) {
        List<ThermostatScheduleTransitionItem> dayList = mTransitionsList.get(getDay(day, box));
        // Only custom blocks take a sensor list of their own; standard blocks get theirs through
        // setStandardRtsList. Any other block throws IllegalAccessError.
        if (dayList.get(getBox(box)).getSetpointType() != 0) {
            throw new IllegalAccessError(String.format("Cannot set RTS for non-custom setpoint day: %d, box: %d",
                    getDay(day, box), getBox(box)));
        }
        dayList.get(getBox(box)).setRemoteTemperatureSensorIdsList(rtsList);
    }

    // Returns the RTS list of the first block with the specified type, or an empty list if none
    public List<Integer> getRtsFromList(List<ThermostatScheduleTransitionItem> selectedDayList,
                                     int setpointType) {
        // Returns the first matching block's own list in list order; the empty-list fallback is a
        // new list on each call.
        for (ThermostatScheduleTransitionItem block : selectedDayList) {
            if (block.getSetpointType() == setpointType) {
                return block.getRemoteTemperatureSensorIdsList();
            }
        }
        return new ArrayList<>();
    }

    public void setStandardRtsList(int setpointType, List<Integer> rtsList) {
        if (!isStandardSetpoint(setpointType)) {
            throw new IllegalArgumentException("Cannot accept non-standard setpoint type");
        }

        // Replaces the stored list, then assigns that same list to every block of this type.
        mStandardRtsLists.put(setpointType, rtsList);
        updateRtsForStandardSetpoint(setpointType, rtsList);
    }

    public List<Integer> getStandardRtsList(int setpointType) {
        if (!isStandardSetpoint(setpointType)) {
            throw new IllegalArgumentException("Cannot accept non-standard setpoint type");
        }

        return mStandardRtsLists.get(setpointType);
    }

    public List<List<ThermostatScheduleTransitionItem>> getScheduleAsListOfList() {
        // Returns the live nested list, so changes made by the caller alter the manager's
        // schedule.
        return mTransitionsList;
    }
}
