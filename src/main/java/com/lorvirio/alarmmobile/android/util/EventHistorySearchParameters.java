/*
 * Builds the count and the date range of one event history search from a time-frame number. The
 * range is fixed when getEventHistorySearchParameters runs. Instances are immutable.
 */
package com.lorvirio.alarmmobile.android.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a time-frame choice of the event history filters into the values of an
 * EventHistoryRequest: how many events to ask for and the date range, ending now.
 *
 * The time-frame values are those of R.array.time_frame_values, stored as strings in the
 * preferences "event_history_time_frame" and "image_sensor_upload_time_frame" (default "0"):
 * 0 last 24 hours, 1 last 7 days, 2 last 30 days. Any other value is treated as 0.
 */
public class EventHistorySearchParameters {

    private static final int TIME_FRAME_LAST_24_HOURS = 0;
    private static final int TIME_FRAME_LAST_7_DAYS = 1;
    private static final int TIME_FRAME_LAST_30_DAYS = 2;

    private final int mNumEvents;
    private final Date mStartDate;
    private final Date mEndDate;

    private EventHistorySearchParameters(int numEvents, Date startDate, Date endDate) {
        mNumEvents = numEvents;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /**
     * The range is computed when this is called, so build a new one for each request.
     */
    public static EventHistorySearchParameters getEventHistorySearchParameters(int timeFrameType) {
        final Calendar calendar = Calendar.getInstance();
        // The end is taken before the calendar is moved; getTime returns a separate Date, so the
        // later add leaves it as now.
        final Date endDate = calendar.getTime();
        final int numEvents;

        switch (timeFrameType) {
            case TIME_FRAME_LAST_7_DAYS:
                // E.g. called at noon of the 10th, the range starts at noon of the 3rd and asks
                // for up to 100 events.
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                numEvents = 100;
                break;
            case TIME_FRAME_LAST_30_DAYS:
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                numEvents = 200;
                break;
            case TIME_FRAME_LAST_24_HOURS:
            default:
                // Goes back 24 hours rather than one calendar day, so the span stays 24 hours
                // across a daylight-saving change.
                calendar.add(Calendar.HOUR_OF_DAY, -24);
                numEvents = 50;
                break;
        }

        return new EventHistorySearchParameters(numEvents, calendar.getTime(), endDate);
    }

    /**
     * The most events the server should return for the range.
     */
    public int getNumEvents() {
        return mNumEvents;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }
}
