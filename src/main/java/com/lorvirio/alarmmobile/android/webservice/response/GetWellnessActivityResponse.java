package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data returned from a call to the getWellnessActivity method
 */
public class GetWellnessActivityResponse extends BaseResponse {
	
	/**
	 * Stored by reference; null until setActivityList runs.
	 */
	private ArrayList<WellnessActivityItem> activityList;
	
	public ArrayList<WellnessActivityItem> getActivityList() {
		return activityList;
	}
	
	public void setActivityList(ArrayList<WellnessActivityItem> activityList) {
		this.activityList = activityList;
	}
}
