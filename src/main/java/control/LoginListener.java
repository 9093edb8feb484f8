package control;

import marketdata.IntFlags;

/**
 * A subscriber of a record: it names the columns it needs (and an optional filter) and is told
 * about every change of the record.
 */
public interface LoginListener {
    /** Called with the record and the change set (null for the current state or a full refresh). */
    void onRecordChanged(Record record, MktDataChangesSet changes);

    /** The columns this subscriber needs. */
    IntFlags getFields();

    /** An optional server-side filter of the subscription. */
    default String getFilter() {
        return null;
    }

    default String getName() {
        return getClass().getSimpleName();
    }
}
