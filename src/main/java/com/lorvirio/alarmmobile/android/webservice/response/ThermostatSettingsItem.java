/*
 * Groups a thermostat's configurable settings with its device ID and a few device-wide values.
 * Setting the configuration list also builds a map from setting ID to entry, so a caller can look
 * up a setting directly; the list and the map hold the same entry objects.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;
import java.util.HashMap;

public class ThermostatSettingsItem {

    private int mDeviceId;
    private ArrayList<ThermostatSettingsConfigurationItem> mThermostatSettingsConfigurationList;
    private HashMap<Integer, ThermostatSettingsConfigurationItem> mThermostatSettingsConfigurationMap;
    private int mTemperatureUnits;
    private boolean mSupportsLocalDisplayLocking;
    private int mComboLogic;
    private int mEnableFanOnControl;

    public ArrayList<ThermostatSettingsConfigurationItem> getThermostatSettingsConfigurationList() {
        return mThermostatSettingsConfigurationList;
    }

    public void setThermostatSettingsConfigurationList(ArrayList<ThermostatSettingsConfigurationItem> thermostatSettingsConfigurationList) {
        // The list is kept as given, so entries added to it later appear in the list but not in
        // the map until this setter runs again.
        this.mThermostatSettingsConfigurationList = thermostatSettingsConfigurationList;

        // The map is new on each call, so no entry survives from an earlier list. When two entries
        // share an ID the later one wins: IDs 4, 9, 4 leave the third entry under 4 and the second
        // under 9, while the list still holds all three.
        this.mThermostatSettingsConfigurationMap = new HashMap<Integer, ThermostatSettingsConfigurationItem>();

        for (ThermostatSettingsConfigurationItem item : mThermostatSettingsConfigurationList) {
            mThermostatSettingsConfigurationMap.put(item.getSettingID(), item);
        }
    }

    public HashMap<Integer, ThermostatSettingsConfigurationItem> getThermostatSettingsConfigurationMap() {
        return mThermostatSettingsConfigurationMap;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int mDeviceID) {
        this.mDeviceId = mDeviceID;
    }

    public void setTemperatureUnits(int temperatureUnits) {
        mTemperatureUnits = temperatureUnits;
    }

    public void setSupportsLocalDisplayLocking(boolean mSupportsLocalDisplayLocking) {
        this.mSupportsLocalDisplayLocking = mSupportsLocalDisplayLocking;
    }

    public int getComboLogic() {
        return mComboLogic;
    }

    public void setComboLogic(int comboLogic) {
        mComboLogic = comboLogic;
    }

    public int getEnableFanOnControl() {
        return mEnableFanOnControl;
    }

    public void setEnableFanOnControl(int mEnableFanOnMode) {
        this.mEnableFanOnControl = mEnableFanOnMode;
    }
}
