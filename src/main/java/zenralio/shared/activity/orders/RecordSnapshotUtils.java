package zenralio.shared.activity.orders;

import control.Record;

import strings.StringUtils;

/** What a ticket can tell from a market data snapshot of its contract. */
public final class RecordSnapshotUtils {
    private RecordSnapshotUtils() {
    }

    /** The snapshot carries a price to order from: a last, bid or ask price. */
    public static boolean hasUsableSnapshot(Record snapshot) {
        return snapshot != null && (StringUtils.isNotEmpty(snapshot.getLastPrice())
                || StringUtils.isNotEmpty(snapshot.getBidPrice()) || StringUtils.isNotEmpty(snapshot.getAskPrice()));
    }
}
