/*
 * Converts fixed-layout UTC timestamp strings into local-time calendars and padded clock text, and
 * turns millisecond spans into hours, minutes or a localized duration string. parseUtcDate reads
 * the digits at fixed positions into a calendar set to UTC. toLocalCalendar then switches that
 * same calendar to the local zone, and the formatters read its fields. The Calendar passed in is
 * changed and returned, so callers should not share one across threads.
 */
package utils;

import zenralio.shared.activity.login.LanguageUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;

public abstract class DateUtil
{
	/**
	 * Parsing happens with the calendar set to UTC; only afterwards is it switched to the local
	 * zone and reset to that instant, so field reads give local time.
	 */
	public static Calendar toLocalCalendar(String utcFormattedTime, Calendar cal)
	{
		Date dateUTC = parseUtcDate(utcFormattedTime, cal);
		cal.setTimeZone(LOCAL_ZONE);
		cal.setTime(dateUTC);
		return cal;
    }
	
	/**
	 * For example, a local hour of 9, minute 5 and second 30 give "09:05:30".
	 */
	public static String formatTime(String utcFormattedTime, Calendar cal)
	{
		cal = toLocalCalendar(utcFormattedTime, cal);
		StringBuffer buf = new StringBuffer();
		appendPadded(cal.get(Calendar.HOUR_OF_DAY), buf, true);
		appendPadded(cal.get(Calendar.MINUTE), buf, true);
		appendPadded(cal.get(Calendar.SECOND), buf, false);
		return buf.toString();
    }
	
	public static String formatDateTime(String utcFormattedTime, Calendar cal)
	{
		Calendar localCal = toLocalCalendar(utcFormattedTime, cal);
		StringBuffer buf = new StringBuffer();
		// cal and localCal are the same object, so the month name and day are also local values.
		buf.append(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, LanguageUtil.getLocale()));
		buf.append(" ");
		buf.append(cal.get(Calendar.DATE));
		buf.append(" ");
		appendPadded(localCal.get(Calendar.HOUR_OF_DAY), buf, true);
		appendPadded(localCal.get(Calendar.MINUTE), buf, true);
		appendPadded(localCal.get(Calendar.SECOND), buf, false);
		return buf.toString();
    }
	
	public static Date parseUtcDate(String source)
	{
		return parseUtcDate(source, Calendar.getInstance());
    }
	
	// Expects "yyyyMMdd-HH:mm:ss" style input, read by fixed positions
	public static Date parseUtcDate(String source, Calendar calendar)
	{
		// The zone is set before the fields so the digits are read as UTC. Input shorter than 17
		// characters throws StringIndexOutOfBoundsException.
		calendar.setTimeZone(UTC);
		// Positions 8, 11 and 14 are the separators and are skipped; a non-digit at a read
		// position counts as -1 and skews that field.
		int year = digitAt(source, 0) * 1000 + digitAt(source, 1) * 100 + digitAt(source, 2) * 10 + digitAt(source, 3);
		int month = digitAt(source, 4) * 10 + digitAt(source, 5);
		int day = digitAt(source, 6) * 10 + digitAt(source, 7);
		int hour = digitAt(source, 9) * 10 + digitAt(source, 10);
		int minute = digitAt(source, 12) * 10 + digitAt(source, 13);
		int second = digitAt(source, 15) * 10 + digitAt(source, 16);
		calendar.set(Calendar.YEAR, year);
		// Calendar months count from zero, so a "03" in the input becomes index 2.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// Clearing milliseconds means the same input always gives the same Date, whatever the
		// reused calendar held before.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
    }
	
	/**
	 * Character.digit returns -1 for a character that is not a decimal digit.
	 */
	public static int digitAt(String source, int position)
	{
		return Character.digit(source.charAt(position), 10);
    }
	
	/**
	 * Values below 10 get a leading zero: 7 becomes "07", or "07:" when a separator is requested.
	 */
	public static void appendPadded(int value, StringBuffer buf, boolean appendSeparator)
	{
		if (value < 10)
		{
			buf.append("0");
		}
		
		buf.append(value);
		
		if (appendSeparator)
		{
			buf.append(":");
		}
    }
	
	/**
	 * Whole hours, truncated; for example 5,400,000 ms gives 1, and negative spans give 0.
	 */
	public static int hoursOf(long millis)
	{
		long millisPerHour = 3600 * 1000;
		return Math.max(0, (int) (millis / millisPerHour));
    }
	
	/**
	 * Minutes within the current hour: 5,400,000 ms is 5400 s, 5400 % 3600 is 1800, and 1800 / 60
	 * gives 30.
	 */
	public static int minutesOf(long millis)
	{
		int seconds = Math.max(0, (int) (millis / 1000));
		int secondsPerMinute = 60;
		seconds %= 3600;
		return seconds / secondsPerMinute;
    }
	
	/**
	 * Uses the largest unit whose truncated count is above zero, so 90 minutes reports 1 hour.
	 * English picks the En string ids. A span under one second, zero or negative returns null.
	 */
	public static String formatDuration(long millis)
	{
		boolean isEnglish = LanguageUtil.getLanguageCode().equals("en");
		TimeUnit timeUnit = TimeUnit.MILLISECONDS;
		long dayCount = timeUnit.toDays(millis);
		
		if (dayCount > 0)
		{
			return AndroidResources.getFormattedString(isEnglish ? StringIds.durationDaysEn : StringIds.durationDays, dayCount);
		}
		
		long hourCount = timeUnit.toHours(millis);
		
		if (hourCount > 0)
		{
			return AndroidResources.getFormattedString(isEnglish ? StringIds.durationHoursEn : StringIds.durationHours, hourCount);
		}
		
		long minuteCount = timeUnit.toMinutes(millis);
		
		if (minuteCount > 0)
		{
			return AndroidResources.getFormattedString(isEnglish ? StringIds.durationMinutesEn : StringIds.durationMinutes, minuteCount);
		}
		
		long secondCount = timeUnit.toSeconds(millis);
		
		if (secondCount > 0)
		{
			return AndroidResources.getFormattedString(isEnglish ? StringIds.durationSecondsEn : StringIds.durationSeconds, secondCount);
		}
		
		return null;
    }
	
	/**
	 * The "GMT" zone stands in for UTC here; it has no daylight saving.
	 */
	public static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	
	/**
	 * Captured once at class load, so a later change to the default zone does not affect
	 * conversions.
	 */
	public static final TimeZone LOCAL_ZONE = TimeZone.getDefault();
	
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE. MMM d");
}
