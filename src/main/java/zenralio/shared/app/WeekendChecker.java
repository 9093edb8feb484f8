/*
 * Tells whether today is Saturday or Sunday in UTC, and a static flag flips the answer. One
 * calendar is created lazily and reset to the current time on each check.
 */
package zenralio.shared.app;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class WeekendChecker {

    public static Calendar g_Calendar ;
    public static boolean g_bInvertWeekend ;

    public static Calendar getCalendar() {
        if (g_Calendar == null) {
            g_Calendar = Calendar.getInstance(
                    TimeZone.getTimeZone("UTC"));
        }
        return g_Calendar;
    }

    public static boolean isOffDay() {
        final Calendar ca = getCalendar();
        ca.setTimeInMillis(System.currentTimeMillis());
        int weekDay = ca.get(Calendar.DAY_OF_WEEK);
        // Example: a Saturday gives true, or false once toggleInverted has set the flag; a
        // Wednesday gives true only while inverted.
        return g_bInvertWeekend ^ (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY);
    }

    public static boolean toggleInverted() {
        g_bInvertWeekend = !g_bInvertWeekend;
        return g_bInvertWeekend;
    }
}
