package control;

import marketdata.IntFlags;

/**
 * A record manager whose records it subscribes itself: it is a subscriber of its records and hands
 * their changes to {@link #onRecordChanged(Record)}.
 */
public abstract class MarketDataRegistry extends RecordManager implements LoginListener {

    @Override
    public void onRecordChanged(Record record, MktDataChangesSet changes) {
        onRecordChanged(record);
    }

    public void onRecordChanged(Record record) {
    }

    @Override
    public IntFlags getFields() {
        return IntFlags.EMPTY;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    public static boolean isSnapshot(Record record) {
        return record != null && record.getSnapshotFlag().get();
    }
}
