/*
 * Holds one sensor event's type, priority and time; setting the date string parses it with
 * StringUtils.parseGmtXmlDate and derives the minute of the day from the parsed date.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class WellnessSensorActivityItem
{
	private String eventDate;
	private Date eventDateParsed;
	private int eventType;
	private int priority;
	private int minuteOfDay;
	
	public int getMinuteOfDay()
	{
		return minuteOfDay;
	}
	
	public int getEventType()
	{
		return eventType;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	private void setMinuteOfDay(final Date openCloseEventDate)
	{			
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(eventDateParsed);
		// Calendar.getInstance uses the default time zone, so the minute is local time: 14:35
		// gives 14*60+35 = 875, within 0 to 1439.
		minuteOfDay = (tempCalendar.get(Calendar.HOUR_OF_DAY) * 60) + tempCalendar.get(Calendar.MINUTE);
	}
	
	public void setEventDate(final String eventDate)
	{
		this.eventDate = eventDate;
		this.eventDateParsed = StringUtils.parseGmtXmlDate(eventDate);
		setMinuteOfDay(this.eventDateParsed);
	}

	public void setEventType(final int eventType)
	{
		this.eventType = eventType;
	}
	
	public void setPriority(final int priority)
	{
		this.priority = priority;
	}
}
