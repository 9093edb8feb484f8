package zenralio.activity.contractdetails;

import app.brarovia.FieldTags;

import control.Record;

import marketdata.IntFlags;

/**
 * A bond's data shown on the order screen: the market data field it is subscribed by, and how its
 * text is read from the contract's record.
 */
public enum BondDataField {
    /** The contract's description, as the order ticket shows it under the bond. */
    ORDER_ENTRY_DESCRIPTION(FieldTags.DESCRIPTION.getId()) {
        @Override
        public String valueOf(Record record) {
            return record.getDescriptionText();
        }
    };

    private final int m_fieldId;

    BondDataField(int fieldId) {
        m_fieldId = fieldId;
    }

    public int fieldId() {
        return m_fieldId;
    }

    /** The field's text in the record, or null while the record has none. */
    public abstract String valueOf(Record record);

    /** The market data fields that the given bond data need. */
    public static IntFlags createFlagsList(BondDataField... fields) {
        final Integer[] ids = new Integer[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].fieldId();
        }
        return new IntFlags(ids);
    }
}
