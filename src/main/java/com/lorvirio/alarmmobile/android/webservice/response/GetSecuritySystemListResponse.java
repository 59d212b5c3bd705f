package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data pulled from the getSecuritySystemList call to the web service
 */
public class GetSecuritySystemListResponse extends BaseResponse {
	
	private int mPanelType;
	private ArrayList<ArmingStateItem> mArmingStateItems;
	private ArrayList<SensorStatusItem> mSensorStatusItems;
	
	public int getPanelType() {
		return mPanelType;
	}
	
	public ArrayList<ArmingStateItem> getArmingStateItems() {
		return mArmingStateItems;
	}
	
	public ArrayList<SensorStatusItem> getSensorStatusItems() {
		return mSensorStatusItems;
	}
	
	public void setPanelType(int panelType) {
		mPanelType = panelType;
	}
	
	public void setArmingStateItems(ArrayList<ArmingStateItem> armingStateItems) {
		mArmingStateItems = armingStateItems;
	}
	
	public void setSensorStatusItems(ArrayList<SensorStatusItem> sensorStatusItems) {
		mSensorStatusItems = sensorStatusItems;
	}
	
	/**
	 * Equals method for this object. Will return true iff all respective arrays
	 * are the same size and all respective elements are equals.
	 */
	public boolean equals(GetSecuritySystemListResponse other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else {
			// Cheap checks first: panel type and list sizes, so the element loops only run when
			// counts already match.
			if (getPanelType() != other.getPanelType() || 
				getArmingStateItems().size() != other.getArmingStateItems().size() ||
				getSensorStatusItems().size() != other.getSensorStatusItems().size()) {
				
				return false;
			}
			else {
				// ArmingStates must be in same order in both objects
				// SensorState list must be in same order
				int count = getArmingStateItems().size();
				for (int c = 0; c < count; c++) {
					if (!getArmingStateItems().get(c).equals( other.getArmingStateItems().get(c) )) {
						return false;
					}
				}
				
				count = getSensorStatusItems().size();
				for (int c = 0; c < count; c++) {
					if (!getSensorStatusItems().get(c).equals( other.getSensorStatusItems().get(c) )) {
						return false;
					}
				}
				
				return true;
			}
		}
		
	}
}
