/*
 * Holds one recording schedule entry: its id, integer type code, description, timeframe text,
 * enabled and exception flags, and the cameras it covers as RecordingsListCameraItem objects.
 * Every field is set and read through plain accessors with no checks.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RecordingsListItem {	
	private int mScheduleId;
	private int mType;
	private String mRecordingDescription;
	private String mTimeframe;
	private boolean mEnabled;
    private boolean mException;
    /**
     * Stored by reference: setCameraList keeps the caller's list and getCameraList hands that same
     * list back, so changes made through either reach this item. It stays null until set.
     */
    private java.util.ArrayList<RecordingsListCameraItem> mCameraList;
        
    public int getScheduleId() { return mScheduleId; }
    public int getType() { return mType; }
    public String getRecordingDescription() { return mRecordingDescription; }
    public String getTimeframe() { return mTimeframe; }
    public boolean isEnabled() { return mEnabled; }
    public boolean isException() { return mException; }
    public java.util.ArrayList<RecordingsListCameraItem> getCameraList() { return mCameraList; }

    public void setScheduleId(int scheduleId) { mScheduleId = scheduleId; }
    public void setType(int type) { mType = type; }
    public void setRecordingDescription(String description) { mRecordingDescription = description; }
    public void setTimeframe(String timeframe) { mTimeframe = timeframe; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setException(boolean exception) { mException = exception; }
    public void setCameraList(java.util.ArrayList<RecordingsListCameraItem> cameraList) { mCameraList = cameraList; }
}
