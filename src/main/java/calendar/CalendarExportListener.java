package calendar;

/** A calendar screen that exports the page's events to the device calendar. */
public interface CalendarExportListener extends CalendarWebView {
}
