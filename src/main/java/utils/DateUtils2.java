/*
 * Date and time helpers of four kinds: fixed-pattern formatters in static fields, locale-dependent
 * formatters built lazily from LanguageUtil's locale, factory methods that return a fresh
 * SimpleDateFormat on every call, and strings assembled field by field from a Calendar. The static
 * formatters are single shared instances, while the factories give each caller its own object;
 * SimpleDateFormat keeps mutable state while formatting or parsing.
 */
package utils;

import zenralio.shared.activity.login.LanguageUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils2 {
    /**
     * Computed once at class load from the default zone's raw offset, which excludes daylight
     * saving; integer division truncates, so a +5:30 zone (19,800,000 ms) yields 5.
     */
    public static final int timezoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / (3600 * 1000);
    public static SimpleDateFormat longDateFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat zoneFormat;
    /**
     * Same pattern as newDateTimeFormat and shared by formatLong, formatDate and parseDate: eight
     * date digits, a dash, then 24-hour time.
     */
    public static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Formatters created without a Locale use the default locale in effect when the class loads.
     */
    public static final DateFormat monthDayFormat = new SimpleDateFormat("MMM dd");

    public static final DateFormat hourMinuteSecFormat = new SimpleDateFormat("HH:mm:ss");
    public static final DateFormat localTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat shortDateFormat = new SimpleDateFormat("M/d/yy");
    public static final DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    public static final DateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yy");

    public static final DateFormat dayMonthTimeFormat = new SimpleDateFormat("dd MMM HH:mm");

    public static final DateFormat dayMonthYearTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    public static final DateFormat monthFormat  = new SimpleDateFormat("MMM");
    public static final DateFormat dayFormat = new SimpleDateFormat("dd");
    public static final DateFormat yearFormat = new SimpleDateFormat("yyyy");

    public static int getTimezoneOffset() {
        return timezoneOffset;
    }

    /**
     * Writes hours, minutes and seconds separated by colons, each passed to NumberUtils.formatPair
     * with width 2; with milliseconds, a further colon and a width-3 field follow rather than a
     * decimal point.
     */
    public static void appendTime(final Calendar calendar, final StringBuilder result, final boolean milliseconds) {
        result.append(NumberUtils.formatPair(calendar.get(Calendar.HOUR_OF_DAY), 2));
        result.append(':');
        result.append(NumberUtils.formatPair(calendar.get(Calendar.MINUTE), 2));
        result.append(':');
        result.append(NumberUtils.formatPair(calendar.get(Calendar.SECOND), 2));
        if (milliseconds) {
            result.append(':');
            result.append(NumberUtils.formatPair(calendar.get(Calendar.MILLISECOND), 3));
        }
    }

    public static String timestampName(final String prefix, final String suffix) {
        final Calendar c = Calendar.getInstance();
        // Capacity 14 covers a four-digit year plus five two-digit fields; month gets +1 because
        // Calendar.MONTH counts from zero.
        return new StringBuffer(prefix.length() + suffix.length() + 14).append(prefix)
                .append(c.get(Calendar.YEAR)).append(NumberUtils.formatPair(c.get(Calendar.MONTH) + 1, 2))
                .append(NumberUtils.formatPair(c.get(Calendar.DAY_OF_MONTH), 2))
                .append(NumberUtils.formatPair(c.get(Calendar.HOUR_OF_DAY), 2))
                .append(NumberUtils.formatPair(c.get(Calendar.MINUTE), 2))
                .append(NumberUtils.formatPair(c.get(Calendar.SECOND), 2))
                .append(suffix).toString();
    }

    public static String formatDateTime(final long time) {
        return dateTimeFormat.format(new Date(time));
    }

    public static SimpleDateFormat newDateTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.ENGLISH);
    }

    public static String formatLong(final Long time) {
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the Long is
        // formatted without building a Date.
        return compactFormat.format(time);
    }

    public static String formatDate(final Date date) {
        return compactFormat.format(date);
    }

    public static SimpleDateFormat newMillisTimeFormat() {
        return new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);
    }

    public static String formatShortDate(final long time, final Calendar calendar) {
        // Overwrites the caller's calendar, which keeps this time afterwards; formatTime does the
        // same.
        calendar.setTimeInMillis(time);
        final StringBuilder result = new StringBuilder(20);
        final String year = NumberUtils.formatPair(calendar.get(Calendar.YEAR), 2);
        // Keeps only the last two characters of the year string, so a four-character year yields
        // two digits and a string of two or fewer is used whole; the result reads yyMMdd, a space,
        // then HH:mm:ss.
        int start = year.length() > 2 ? year.length() - 2 : 0;
        int end = year.length();
        result.append(year, start, end);
        result.append(NumberUtils.formatPair(calendar.get(Calendar.MONTH)+1, 2));
        result.append(NumberUtils.formatPair(calendar.get(Calendar.DAY_OF_MONTH), 2));
        result.append(' ');
        appendTime(calendar, result, false);
        return result.toString();
    }

    public static String formatTime(final long time, final Calendar calendar) {
        calendar.setTimeInMillis(time);
        final StringBuilder result = new StringBuilder();
        appendTime(calendar, result, true);
        return result.toString();
    }

    public static synchronized SimpleDateFormat getTimeFormat() {
        // Built once with the locale current at the first call; later locale changes do not reach
        // this cached instance, and the same holds for the long-date and zone getters.
        if (timeFormat == null)
            timeFormat = new SimpleDateFormat("HH:mm:ss", LanguageUtil.getLocale());
        return timeFormat;
    }

    public static synchronized SimpleDateFormat getLongDateFormat() {
        if (longDateFormat == null)
            longDateFormat = new SimpleDateFormat("MMM dd, yyyy", LanguageUtil.getLocale());
        return longDateFormat;
    }

    public static Date parseDate(final String date) throws ParseException {
        return compactFormat.parse(date);
    }

    public static synchronized SimpleDateFormat getZoneFormat() {
        if (zoneFormat == null)
            zoneFormat = new SimpleDateFormat("HH:mm:ss z", LanguageUtil.getLocale());
        return zoneFormat;
    }

    public static SimpleDateFormat newTimeFormat() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    }
}
