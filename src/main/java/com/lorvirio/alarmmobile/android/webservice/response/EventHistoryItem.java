/*
 * Holds one event from the event history: type id, source, description, device id and description,
 * comment and the event date. The date arrives as a string. setEventDate stores both that string
 * and a Date parsed from it, so getEventDateParsed returns null until setEventDate has been
 * called.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.Date;

public class EventHistoryItem {
    private int mEventTypeId;
    private Date mEventDateParsed;
    private String mEventDate;
    private String mEventSource;
    private String mEventDescription;
    private int mDeviceId;
    private String mDeviceDescription;
    private String mEventComment;

    public int getEventTypeId() {
        return mEventTypeId;
    }

    public String getEventSource() {
        return mEventSource;
    }

    public String getEventDescription() {
        return mEventDescription;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceDescription() {
        return mDeviceDescription;
    }

    public String getEventComment() {
        return mEventComment;
    }

    public Date getEventDateParsed() {
        return this.mEventDateParsed;
    }

    public void setEventDate(String newDate) {
        this.mEventDate = newDate;

        // Parsing here, at the moment the string is set, keeps both date fields in step; calling
        // setEventDate again replaces both.
        this.mEventDateParsed = StringUtils.parseGmtXmlDate(newDate);
    }

    public void setEventTypeId(int eventTypeId) {
        this.mEventTypeId = eventTypeId;
    }

    public void setEventSource(String eventSource) {
        this.mEventSource = eventSource;
    }

    public void setEventDescription(String eventDescription) {
        this.mEventDescription = eventDescription;
    }

    public void setDeviceId(int deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.mDeviceDescription = deviceDescription;
    }

    public void setEventComment(String eventComment) {
        this.mEventComment = eventComment;
    }
}
