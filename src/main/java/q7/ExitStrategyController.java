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

    private volatile control.RecordListener m_target;

    /** A subscriber whose fields a subclass names (getFlags) and whose updates go to its target. */
    public ExitStrategyController() {
        this((Consumer<Record>) null, IntFlags.EMPTY);
    }

    /** The fields to subscribe. */
    public IntFlags getFlags() {
        return m_fields;
    }

    @Override
    public IntFlags getFields() {
        return getFlags();
    }

    /** Where updates go (besides the callback); null stops them. */
    public void setTarget(control.RecordListener target) {
        m_target = target;
    }

    /** Hands the record to the callback and the target. */
    public void onRecordUpdate(Record record) {
        if (record == null) {
            return;
        }
        if (m_callback != null) {
            m_callback.accept(record);
        }
        control.RecordListener target = m_target;
        if (target != null) {
            target.updateFromRecord(record);
        }
    }

    /** Takes the record as the one to follow: its present values go out at once. */
    public void bindRecord(Record record) {
        onRecordUpdate(record);
    }

    @Override
    public void onRecordUpdated(Record record, MktDataChangesSet changes) {
        onRecordUpdate(record);
    }
}
