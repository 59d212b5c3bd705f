/*
 * Holds the thermostats and remote temperature sensors returned by the service, each as a list
 * plus a HashMap keyed by device id. Each list setter rebuilds its matching map, so a map stays
 * null until its setter runs and reflects the list only as it was at that moment. equals compares
 * the two lists in order and ignores the maps.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for the data in the getThermostats call to the web service
 */
public class GetThermostatsListResponse extends BaseResponse  {
	
	private ArrayList<ThermostatItem> mThermostatsList;
	private ArrayList<RemoteTemperatureSensorItem> mRemoteTemperatureSensorsList;
	
	private HashMap<Integer, RemoteTemperatureSensorItem> mRemoteTemperatureSensorMap;
	private HashMap<Integer, ThermostatItem> mThermostatsMap;
	
	public ArrayList<ThermostatItem> getThermostatsList() {
		return mThermostatsList;
	}

	public ArrayList<RemoteTemperatureSensorItem> getRemoteTemperatureSensorsList() {
		return mRemoteTemperatureSensorsList;
	}

	public HashMap<Integer, RemoteTemperatureSensorItem> getRemoteTemperatureSensorsMap() {
		return mRemoteTemperatureSensorMap;
	}
	
	public HashMap<Integer, ThermostatItem> getThermostatsMap() {
		return mThermostatsMap;
	}
	
	public void setThermostatsList(ArrayList<ThermostatItem> thermostatsList) {
		mThermostatsList = thermostatsList;
		
		// A fresh map on each call drops entries from any earlier list; a null list argument
		// throws at the size() call below.
		mThermostatsMap = new HashMap<>();
		
		for (int c = 0; c < thermostatsList.size(); c++) {
			// Duplicate device ids keep only the last item: for ids [5, 7, 5] the map has two
			// entries and 5 maps to the third item.
			mThermostatsMap.put(thermostatsList.get(c).getDeviceId(), thermostatsList.get(c));
		}
	}

	public void setRemoteTemperatureSensorsList(ArrayList<RemoteTemperatureSensorItem> remoteTemperatureSensorsList) {
		mRemoteTemperatureSensorsList = remoteTemperatureSensorsList;
		
		// Same rebuild and last-wins rule for repeated device ids as the thermostat map.
		mRemoteTemperatureSensorMap = new HashMap<>();
		
		for (int c = 0; c < remoteTemperatureSensorsList.size(); c++) {
			mRemoteTemperatureSensorMap.put(remoteTemperatureSensorsList.get(c).getDeviceId(), remoteTemperatureSensorsList.get(c));
		}
	}
	
	/**
	 * Equals method for this object. Will return true iff all respective arrays
	 * are the same size and all respective elements are equals.
	 */
	public boolean equals(GetThermostatsListResponse other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else if (getThermostatsList().size() != other.getThermostatsList().size()) {
			return false;
		}
		else if (getRemoteTemperatureSensorsList().size() != other.getRemoteTemperatureSensorsList().size()) {
			return false;
		}
		else {
			// ThermostatItems must be in same order in both objects
			// RemoteTemperatureSensorItems must be in same order
			int count = getThermostatsList().size();
			for (int c = 0; c < count; c++) {
				if (!getThermostatsList().get(c).equals( other.getThermostatsList().get(c) )) {
					return false;
				}
			}
			
			count = getRemoteTemperatureSensorsList().size();
			for (int c = 0; c < count; c++) {
				if (!getRemoteTemperatureSensorsList().get(c).equals( other.getRemoteTemperatureSensorsList().get(c) )) {
					return false;
				}
			}
			
			return true;
		}
		
	}
}
