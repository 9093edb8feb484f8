package calendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import zenralio.app.R;

import utils.Logger;

/**
 * Puts an event into the device calendar: the calendar app opens its new-event screen filled in
 * with the event (one hour long), where the user saves it.
 */
public final class CalendarExporter {

    public static final long EVENT_DURATION_MILLIS = 60 * 60 * 1000L;

    private CalendarExporter() {
    }

    public static Intent createInsertIntent(String title, String description, long epochMillis) {
        return new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, epochMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, epochMillis + EVENT_DURATION_MILLIS);
    }

    /** Opens the calendar app with the event; without a calendar app the user is told it failed. */
    public static void exportEvent(String title, String description, long epochMillis, Activity activity) {
        try {
            activity.startActivity(createInsertIntent(title, description, epochMillis));
        } catch (ActivityNotFoundException e) {
            Logger.error("CalendarExporter: no calendar app for the event export", e);
            Toast.makeText(activity, R.string.CALENDAR_EXPORT_FAILED, Toast.LENGTH_SHORT).show();
        }
    }
}
