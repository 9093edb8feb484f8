package zenralio.activity.contractdetails2;

import app.contracts2.ConidEx;
import control.Producer;
import control.Record;

/** One row of the related positions: a contract the account holds and its record. */
public class RelatedPositionItem {

    private final Record m_record;

    public RelatedPositionItem(Record record) {
        m_record = record;
    }

    /** The contract of the row, as its details screen is opened with it. */
    public Producer record() {
        return new Producer() {
            @Override
            public ConidEx getContractType() {
                return m_record.conidEx();
            }

            @Override
            public String getActiveSecType() {
                return m_record.getSecType();
            }
        };
    }

    public Record getRecord() {
        return m_record;
    }
}
