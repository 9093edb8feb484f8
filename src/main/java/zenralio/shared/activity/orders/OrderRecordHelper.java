package zenralio.shared.activity.orders;

import control.Record;

import java.util.List;

/** Record helpers of the order ticket for combination (multi-leg) contracts. */
public final class OrderRecordHelper {

    private OrderRecordHelper() {
    }

    public static boolean isCombo(Record record) {
        return record != null && record.getConidEx() != null && record.getConidEx().isCombo();
    }

    /** The record of the combo's leg with the given conid, or null when no leg has it. */
    public static Record getLegRecord(Record combo, String legConid) {
        if (!isCombo(combo) || legConid == null) {
            return null;
        }
        for (Record leg : (List<Record>) combo.getLegRecords()) {
            if (leg != null && leg.getConidEx() != null && legConid.equals(Integer.toString(leg.getConidEx().conid()))) {
                return leg;
            }
        }
        return null;
    }
}
