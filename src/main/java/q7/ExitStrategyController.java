package q7;

import control.MktDataChangesSet;
import control.Record;
import control.RecordFieldSource;

import java.util.function.Consumer;

import marketdata.IntFlags;

/**
 * A record subscriber for a fixed set of fields: each update of the record is handed to the
 * callback.
 */
public class ExitStrategyController implements RecordFieldSource {
    private final Consumer<Record> m_callback;
    private final IntFlags m_fields;

    public ExitStrategyController(Consumer<Record> callback, IntFlags fields) {
        m_callback = callback;
        m_fields = fields;
    }

    /** The listener's updateFromRecord gets each update. */
    public ExitStrategyController(control.RecordListener listener, IntFlags fields) {
        this(listener::updateFromRecord, fields);
    }

    @Override
    public IntFlags getFields() {
        return m_fields;
    }

    @Override
    public void onRecordUpdated(Record record, MktDataChangesSet changes) {
        m_callback.accept(record);
    }
}
