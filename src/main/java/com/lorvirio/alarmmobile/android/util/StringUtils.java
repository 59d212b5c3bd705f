/*
 * Turns timestamps into display strings and parses server date strings for the app. Most display
 * helpers combine Android DateUtils date text with getTimeFormatted, choosing 12- or 24-hour time
 * from the device setting through is24HourFormat. The shared static SimpleDateFormat fields are
 * set up once in the static block before any method uses them. The class also has list-joining,
 * hex and capitalization helpers, plus a relative "time ago" builder that reads its text from
 * string resources.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.lorvirio.alarmmobile.android.vivint.R;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public class StringUtils {
    private static final Logger log = Logger.getLogger(StringUtils.class.getCanonicalName());

    /**
     * No time zone is set, so parsing uses the device's default zone and locale.
     */
    public static final SimpleDateFormat LOCAL_PARSING_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat GMT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    public static final SimpleDateFormat GMT_PARSING_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);       	
    
    private static final SimpleDateFormat TIME_FORMAT_WITH_SECONDS_TWENTY_FOUR_HOUR;
	private static final SimpleDateFormat TIME_FORMAT_TWENTY_FOUR_HOUR;

	private static final SimpleDateFormat TIME_FORMAT_TWELVE_HOUR;

	private static final SimpleDateFormat TIME_FORMAT_WITH_SECONDS_TWELVE_HOUR;

    /**
     * setCalendar replaces the formatter's calendar, so the UTC calendar given here decides the
     * zone the two GMT formats use. The four time-of-day formats keep the default zone and locale.
     */
    static
    {
    	GMT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    	GMT_DATE_FORMAT.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US));
    	
    	GMT_PARSING_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    	GMT_PARSING_FORMAT.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US));
    	
    	TIME_FORMAT_TWELVE_HOUR = new SimpleDateFormat("h:mm a");
        TIME_FORMAT_TWENTY_FOUR_HOUR = new SimpleDateFormat("HH:mm");
    	TIME_FORMAT_WITH_SECONDS_TWELVE_HOUR = new SimpleDateFormat("h:mm:ss a");
        TIME_FORMAT_WITH_SECONDS_TWENTY_FOUR_HOUR = new SimpleDateFormat("HH:mm:ss");
    }

	/**
	 * A null context falls back to 12-hour output instead of asking DateFormat.
	 */
	private static boolean is24HourFormat(Context context)
	{
		if (context != null)
		{
	    	return DateFormat.is24HourFormat(context);
		}
		return false;
	}

	/**
	 * Formats with the GMT calendar, so the offset is always "+0000" and the string should match
	 * the pattern below.
	 */
	public static String getGmtDateFormatted(Date date)
    {
    	String dateString = GMT_DATE_FORMAT.format(date);

    	// On a mismatch, the exception is thrown and caught at once only so that Crashlytics
    	// records it. The odd string is still returned to the caller.
    	if (!dateString.matches("[12][0-9]{3}-[01][0-9]-[0123][0-9]T[0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}\\+[0-9]{4}")){

	    	try {
                Crashlytics.log("Date string = " + dateString);
                throw new RuntimeException("Malformed Date");
            } catch (Exception e){
                Crashlytics.logException(e);
            }
    	}
        return dateString;
    }
    
	public static String getWeekOfTimeFormatted(Context context, long unixStartTimeSeconds)
	{
		// DateUtils.formatDateTime reads the long as milliseconds since the epoch.
		return DateUtils.formatDateTime(context, unixStartTimeSeconds,
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
	}

	public static String getHistoryTimeFormatted(Context context, long unixStartTimeSeconds)
	{
		return getTimeFormatted(unixStartTimeSeconds, false, is24HourFormat(context));
	}

	public static String getHistoryDateFormatted(Context context, long unixStartTimeSeconds)
    {
    	return DateUtils.formatDateTime(context, unixStartTimeSeconds,
    			DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
    }
	
	public static String getSavedClipDetailDateTimeFormatted(Context context, long unixStartTimeSeconds)
	{
		// Time including seconds comes first, then the numeric date with year, separated by a
		// space.
		return getTimeFormatted(unixStartTimeSeconds, true, is24HourFormat(context)) + " "
				+ DateUtils.formatDateTime(context, unixStartTimeSeconds,
						DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
	}
	
	public static String getImageSensorGalleryDateFormatted(Context context, long unixStartTimeSeconds)
	{
		return DateUtils.formatDateTime(context, unixStartTimeSeconds,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE) + " "
				+ getTimeFormatted(unixStartTimeSeconds, false, is24HourFormat(context));
	}
	
	public static String getImageSensorDetailDateFormatted(Context context, long unixStartTimeSeconds)
	{
		return DateUtils.formatDateTime(context, unixStartTimeSeconds,
		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE) + " "
				+ getTimeFormatted(unixStartTimeSeconds, true, is24HourFormat(context));
	}
	
	public static String getWeatherCardDateFormatted(Context context, long unixStartTimeSeconds)
	{
		return DateUtils.formatDateTime(context, unixStartTimeSeconds,
		DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_NUMERIC_DATE);
	}
	
	public static String getPetsDateFormatted(Context context, long unixStartTimeSeconds)
	{
		return getTimeFormatted(unixStartTimeSeconds, false, is24HourFormat(context)) + " "
				+ DateUtils.formatDateTime(context, unixStartTimeSeconds,
			    		DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
	}
	
	public static String getWellnessDateFormatted(Context context, long unixStartTimeSeconds)
	{
		// DateFormat.getDateFormat gives the user's locale date format, so the pattern edited
		// below depends on that setting.
		SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(context);

		// remove the year from the format string since it is already in the trend chart header
		dateFormat.applyPattern(dateFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "")); // 3 possibilities:  y-, -y, or any y in between other chars
		
		// DateFormat.format accepts a Number and treats it as milliseconds.
		return dateFormat.format(unixStartTimeSeconds);
	}
	
	public static String getWellnessTimeFormatted(Context context, long unixTimeSeconds, boolean isTotalSleepTime, boolean isAmPmStyleTime)
	{
		SimpleDateFormat sdf;
		
		if (isTotalSleepTime)
		{
			Resources r = context.getResources();
			// The hour and minute labels come from string resources and are wrapped in single
			// quotes, so SimpleDateFormat prints them as literal text.
			String sleepDurationFormat = String.format("H '%s' m '%s'", r.getString(R.string.wellness_hours), r.getString(R.string.wellness_minutes));
			
			 // The "H" and "m" fields print the hour of day and minute of the given instant in the
			 // default zone.
			 sdf = new SimpleDateFormat(sleepDurationFormat, r.getConfiguration().locale);
		}
		else
		{
			sdf = (SimpleDateFormat) DateFormat.getTimeFormat(context);
			
			if(!isAmPmStyleTime)
			{
				// Drops the AM/PM marker and the spaces around it. For example "h:mm a" becomes
				// "h:mm".
				sdf.applyPattern(sdf.toPattern().replaceAll("( *a *)", ""));
			}
		}
		
		return sdf.format(unixTimeSeconds);
	}
	
	public static String getTimeFormatted(long unixStartTimeSeconds, boolean includeSeconds, boolean twentyFourHour)
    {
        // The Date constructor reads the value as milliseconds since the epoch.
        Date ts = new Date(unixStartTimeSeconds);

        if(includeSeconds)
        {
        	return twentyFourHour ? TIME_FORMAT_WITH_SECONDS_TWENTY_FOUR_HOUR.format(ts) : TIME_FORMAT_WITH_SECONDS_TWELVE_HOUR.format(ts);
        }
        else
		{
        	return twentyFourHour ? TIME_FORMAT_TWENTY_FOUR_HOUR.format(ts) : TIME_FORMAT_TWELVE_HOUR.format(ts);
		}
    }
	
	public static boolean isNullOrEmpty(String val) {
		return val == null || val.equals("");
	}
	
	/**
	 * Joins values with ";" and no trailing separator. For example [1, 2, 3] gives "1;2;3", and an
	 * empty list gives "". A null element throws on toString.
	 */
	public static String buildIntegerList(ArrayList<Integer> list) {
		StringBuilder builder = new StringBuilder();
		
		boolean first = true;
		for (Integer val : list) {
			if (first) {
				first = false;
			} else {
				builder.append(";");
			}
			builder.append(val.toString());
		}
		
		return builder.toString();
	}
	
	/**
	 * Same joining rule as buildIntegerList, applied to Long values.
	 */
	public static String buildLongList(ArrayList<Long> list) {
		StringBuilder builder = new StringBuilder();
		
		boolean first = true;
		for (Long val : list) {
			if (first) {
				first = false;
			} else {
				builder.append(";");
			}
			builder.append(val.toString());
		}
		
		return builder.toString();
	}
	
	// parses pairs of hex digits into bytes
	public static byte[] fromHex(String hex) {
	    // Expects an even length. With an odd length, charAt(i + 1) throws on the last pair. Each
	    // pair fills one byte, high nibble first, so "2A" becomes 0x2A.
	    byte[] val = new byte[hex.length() / 2];
	    for (int i = 0; i < hex.length(); i += 2) {
	        val[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
	    }
	    return val;
	}
	
	/**
	 * Converts a byte array to a readable string.
	 * @param rawBytes an array of bytes.
	 * @return a string representation of hex eg: {0x03, 0x2A} returns "032A" 
	 */
	public static String toHex(byte[] rawBytes) {
	    if (rawBytes == null) {
	        return null;
	    }
	
	    final StringBuilder hex = new StringBuilder(2 * rawBytes.length);
	    for (final byte b : rawBytes) {
	        // Masking before the shift stops sign extension for negative bytes. For example, byte
	        // 0xAB gives (0xA0 >> 4) = 10 → 'A', then 0x0B → 'B'.
	        hex.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4)).append("0123456789ABCDEF".charAt((b & 0x0F)));
	    }
	    return hex.toString();
	}
	
	public static String getRelativeTime(Date oldDate, Resources resources){
		Date newDate = new Date();
		
		// Milliseconds between now and oldDate. A future oldDate gives a negative value, which
		// falls into the first branch.
		Long duration = newDate.getTime() - oldDate.getTime();
		
		log.fine("Old date=" + GMT_DATE_FORMAT.format(oldDate) + ", new date=" + GMT_DATE_FORMAT.format(newDate) + ", duration=" + duration);
		
		String relativeTime = "";
		//Values are in milliseconds Test for various durations
		int second = 1000;
		int minute = 60 * 1000;
		int hour = 60 * minute;
		int minutesAgo;
		int hoursAgo;
		int daysAgo;
		long day = 24 * 60 * 60 * 1000;
		
		if(duration < minute){
			relativeTime = resources.getString(R.string.less_than_a_minute_ago);
		}
		else if(duration < minute + 60 * second){
			relativeTime = resources.getString(R.string.about_a_minute_ago);
		}
		else if(duration < hour){
			// Integer division already truncates. For example 150000 / 60000 = 2 fills "%d
			// minutes" style text with 2.
			minutesAgo =(int) Math.floor(duration / minute);
			relativeTime = String.format(resources.getString(R.string.x_minutes_ago), minutesAgo);
		}
		else if(duration < hour + minute * 60){
			relativeTime = resources.getString(R.string.about_1_hour_ago);
		}
		else if(duration < day){
			// For example 5.5 hours = 19800000 ms, and 19800000 / 3600000 = 5.
			hoursAgo =(int) Math.floor(duration / hour);
			relativeTime = String.format(resources.getString(R.string.x_hours_ago), hoursAgo);
		}
		else if(duration > day && duration < (2 * day)){
			relativeTime = resources.getString(R.string.yesterday);
		}
		else if(duration < (365* day)){
			// The day count is taken up to 365 days, and longer durations fall to the final
			// branch.
			daysAgo =(int) Math.floor(duration / day);
			relativeTime = String.format(resources.getString(R.string.x_days_ago), daysAgo);
		}
		else{relativeTime = resources.getString(R.string.over_a_year_ago);}

		return relativeTime;
	}
	
	public static String buildCultureString(Context context){
		StringBuilder returnString = new StringBuilder(5);
		
		// For example, language "en" and country "US" give "en-US". An empty country leaves the
		// result ending in "-".
		returnString.append(context.getResources().getConfiguration().locale.getLanguage()); //Two letter language code
		returnString.append("-");
		returnString.append(context.getResources().getConfiguration().locale.getCountry()); //Locale country code
		
		return returnString.toString();
	}
	
	public static Date parseGmtXmlDate(String gmtDateString)
	{
		Date returnDate;
		
		try 
		{
			// Expects the form "yyyy-MM-dd'T'HH:mm:ss" read in GMT. Extra text after the seconds
			// is ignored by parse.
			returnDate = GMT_PARSING_FORMAT.parse(gmtDateString);
		}
		catch (Exception e) 
		{
			log.severe("parseGmtXmlDate date parse failed, exception=" + e.getMessage());
			// On any parse failure, a fixed fallback Date from the deprecated year-month-day
			// constructor is returned instead of null, so callers never get null.
			returnDate = new Date(100, 0, 1);
		}

		return returnDate;
	}

	public static Date parseXmlDate(String dateString) {
		Date returnDate;

		try {
			// Same as parseGmtXmlDate, but the string is read in the device's default time zone.
			returnDate = LOCAL_PARSING_FORMAT.parse(dateString);
		}
		catch (Exception e)
		{
			log.severe("parseGmtXmlDate date parse failed, exception=" + e.getMessage());
			returnDate = new Date(100, 0, 1);
		}

		return returnDate;
	}

	/**
	 * Returns "" for null or empty input. Otherwise only the first character is uppercased and the
	 * rest is kept as given.
	 */
	public static String capitalize(String userType) {
		if (isNullOrEmpty(userType)) {
			return "";
		}

		char first = Character.toUpperCase(userType.charAt(0));

		if (userType.length() > 1) {
			first = Character.toUpperCase(first);
			return first + userType.substring(1);
		} else {
			return String.valueOf(first);
		}
	}
}
