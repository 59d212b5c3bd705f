package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data pulled from the getWaterList call to the web service
 */
public class GetWaterListResponse extends BaseResponse {
	
	private ArrayList<WaterValveItem> mWaterValvesList;
	private ArrayList<WaterSensorItem> mWaterSensorsList;
	private ArrayList<SumpPumpItem> mSumpPumpsList;
	
	public ArrayList<WaterValveItem> getWaterValvesList() {
		return mWaterValvesList;
	}

	public ArrayList<WaterSensorItem> getWaterSensorsList() {
		return mWaterSensorsList;
	}

	public ArrayList<SumpPumpItem> getSumpPumpsList() {
		return mSumpPumpsList;
	}

	public void setWaterValvesList(ArrayList<WaterValveItem> waterValvesList) {
		mWaterValvesList = waterValvesList;
	}

	public void setWaterSensorsList(ArrayList<WaterSensorItem> waterSensorsList) {
		mWaterSensorsList = waterSensorsList;
	}

	public void setSumpPumpsList(ArrayList<SumpPumpItem> sumpPumpsList) {
		mSumpPumpsList = sumpPumpsList;
	}
	
	/**
	 * Equals method for this object. Will return true iff all respective arrays
	 * are the same size and all respective elements are equals.
	 */
	public boolean equals(GetWaterListResponse other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else {
			// Sizes are checked for all three lists before any element is compared.
			if (getWaterValvesList().size() != other.getWaterValvesList().size()) {
				return false;
			}
			else if (getWaterSensorsList().size() != other.getWaterSensorsList().size()) {
				return false;
			}
			else if (getSumpPumpsList().size() != other.getSumpPumpsList().size()) {
				return false;
			}
			else {
				// ValveItems must be in same order in both objects
				// SensorItems must be in same order
				// SumpPumpItems must be in same order
				int count = getWaterValvesList().size();
				for (int c = 0; c < count; c++) {
					if (!getWaterValvesList().get(c).equals( other.getWaterValvesList().get(c) )) {
						return false;
					}
				}
				
				count = getWaterSensorsList().size();
				for (int c = 0; c < count; c++) {
					if (!getWaterSensorsList().get(c).equals( other.getWaterSensorsList().get(c) )) {
						return false;
					}
				}
				
				count = getSumpPumpsList().size();
				for (int c = 0; c < count; c++) {
					if (!getSumpPumpsList().get(c).equals( other.getSumpPumpsList().get(c) )) {
						return false;
					}
				}
				
				return true;
			}
		}
		
	}
}
