package calendar;

import zenralio.activity.melneno.WebDrivenView;

/** The view of the calendar web app: it can put one of the page's events into the device calendar. */
public interface CalendarWebView extends WebDrivenView {

    /** Exports one event: its title, description and start time (epoch milliseconds). */
    void exportToCalendar(String title, String description, long epochMillis);
}
