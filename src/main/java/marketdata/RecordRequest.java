/*
 * Asks once for a contract's record. The request method subscribes an anonymous listener that
 * carries the given fields. When the record changes, the listener unsubscribes itself and then
 * hands the record to the callback.
 */
package marketdata;

import java.util.function.Consumer;

import app.contracts2.ConidEx;

import control.AppConfig;
import control.LoginListener;
import control.MktDataChangesSet;
import control.Record;

/** A one-time ask of some fields of a contract's record: the callback gets the record at its first update. */
public class RecordRequest {
    private final IntFlags m_fields;

    public RecordRequest(IntFlags fields) {
        m_fields = fields;
    }

    public void request(String conidEx, Consumer<Record> callback) {
        Record record = AppConfig.instance().getRecord(new ConidEx(conidEx));
        LoginListener listener = new LoginListener() {
            @Override
            public void onRecordChanged(Record r, MktDataChangesSet changes) {
                // The listener drops itself before the callback runs, so the ask ends after the
                // update that reached it. A true return from the unsubscribe is what triggers the
                // call to updateSubscription.
                if (r.unsubscribeKeepState(this, true)) {
                    AppConfig.instance().updateSubscription(r);
                }
                callback.accept(r);
            }

            @Override
            public IntFlags getFields() {
                return m_fields;
            }
        };
        // The subscription is sent to AppConfig only when subscribeInternal returns true.
        if (record.subscribeInternal(listener, true)) {
            AppConfig.instance().updateSubscription(record);
        }
    }
}
