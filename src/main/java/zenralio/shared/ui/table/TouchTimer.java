package zenralio.shared.ui.table;

/**
 * Told of touch activity on a table (a value for "touch down/moving" and one for "released"), so
 * that updates of the rows can wait while the user touches the table.
 */
public interface TouchTimer {
    void onTimerEvent(long value);
}
