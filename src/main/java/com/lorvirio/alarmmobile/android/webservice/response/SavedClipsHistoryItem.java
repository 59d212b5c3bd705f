/*
 * Holds one saved clip history entry: event id, clip date, camera name, description, file size,
 * and deleted and protected flags. The clip date is kept both as the received string and as a
 * parsed Date.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.Date;

public class SavedClipsHistoryItem {
    private long mEventId;	
    private String mClipDate;
    /**
     * Derived from mClipDate by setClipDate; no setter writes it directly.
     */
    private Date mClipDateParsed;
    private String mCameraName;
    private String mClipDescription;
    private int mFileSizeKb;
    private boolean mIsDeleted;
    private boolean mIsProtected;

    public long getEventId() { return mEventId; }
    public String getCameraName() { return mCameraName; }
    public String getClipDescription() { return mClipDescription; }
    public boolean isProtected() { return mIsProtected; }
    public Date getClipDateParsed() { return mClipDateParsed; }

    public void setEventId(long eventId) { mEventId = eventId; }
    /**
     * Storing the string and parsing it with StringUtils.parseGmtXmlDate in one step keeps the two
     * date fields in step. getClipDateParsed returns null until this runs.
     */
    public void setClipDate(String clipDate) {
        mClipDate = clipDate;
        mClipDateParsed = StringUtils.parseGmtXmlDate(clipDate);
    }
    public void setCameraName(String cameraName) { mCameraName = cameraName; }
    public void setClipDescription(String clipDescription) { mClipDescription = clipDescription; }
    public void setFileSizeKb(int fileSizeKb) { mFileSizeKb = fileSizeKb; }
    public void setIsDeleted(boolean isDeleted) { mIsDeleted = isDeleted; }
    public void setIsProtected(boolean isProtected) { mIsProtected = isProtected; }
}
