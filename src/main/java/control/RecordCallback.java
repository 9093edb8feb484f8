package control;

import marketdata.IntFlags;

/** A record listener that names the fields it wants and gets each update of the record. */
public interface RecordCallback extends RecordListener {

    IntFlags getFlags();

    void onRecordUpdate(Record record);

    @Override
    default void updateFromRecord(Record record) {
        onRecordUpdate(record);
    }
}
