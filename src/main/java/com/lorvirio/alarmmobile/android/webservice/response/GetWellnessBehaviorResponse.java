package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data returned from the getWellnessBehavior call to the web service
 */
public class GetWellnessBehaviorResponse extends BaseResponse {
	
	private ArrayList<WellnessBehaviorItem> behaviorList;
	
	public ArrayList<WellnessBehaviorItem> getBehaviorList() {
		return behaviorList;
	}
	
	public void setBehaviorList(ArrayList<WellnessBehaviorItem> behaviorList) {
		this.behaviorList = behaviorList;
	}
	
	/**
	 * Equals method for this object. Will return true iff all respective arrays
	 * are the same size and all respective elements are equals.
	 */
	public boolean equals(GetWellnessBehaviorResponse other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else if (getBehaviorList().size() != other.getBehaviorList().size()) {
			return false;
		}
		else {
			// BehaviorItems must be in same order in both objects
			int count = getBehaviorList().size();
			for (int c = 0; c < count; c++) {
				if (!getBehaviorList().get(c).equals( other.getBehaviorList().get(c) )) {
					return false;
				}
			}
			
			return true;
		}
	}
}
