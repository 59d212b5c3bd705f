package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data pulled from the getRecordingsSchedulesList call to the web service
 */
public class GetRecordingSchedulesResponse extends BaseResponse {
	
	/**
	 * Stored by reference and returned as is; may be null if the setter was never called.
	 */
	private ArrayList<RecordingsListItem> mRecordingsList;
	
	public ArrayList<RecordingsListItem> getRecordingsList() {
		return mRecordingsList;
	}
	
	public void setRecordingsList(ArrayList<RecordingsListItem> recordingsList) {
		mRecordingsList = recordingsList;
	}

}
