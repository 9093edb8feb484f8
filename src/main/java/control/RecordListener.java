package control;

public interface RecordListener {

    /**
     * Empty default, so listeners override only the callback they need.
     */
    default void onRecordChanged(Record record){ }

    /** Called with the market-data changes applied to a record.
     *  By default forwards to onRecordChanged. */
    default void onRecordUpdated(Record record, MktDataChangesSet changes) {
        onRecordChanged(record);
    }

    /** A screen shows the record's new data; by default this is a record change. */
    default void updateFromRecord(Record record) {
        onRecordChanged(record);
    }

}
