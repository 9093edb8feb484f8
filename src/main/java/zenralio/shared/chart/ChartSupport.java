package zenralio.shared.chart;

import control.Record;

/** Whether a contract's screen can show its price chart. */
public final class ChartSupport {
    private ChartSupport() {
    }

    /** A chart needs a known contract: a record with a conid that the server did not mark unavailable. */
    public static boolean isSupported(Record record) {
        return record != null && record.getConidEx() != null && !record.isUnavailable();
    }
}
