package zenralio.shared.ui.table;

import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;
import app.contracts2.SecurityType;

import marketdata.ColumnIds;

import rows.EditableRow;

import zenralio.app.R;

/**
 * The market data tables of the contract details screen: for a known security type, one row per
 * market data field the contract shows (last, change, bid, ask, high, low), each naming the
 * record's field and the market data column it is subscribed with.
 */
public final class TableFactory {

    /** One field of the market data table: its label, the record's field tag and its column. */
    public static class MktDataRow extends EditableRow {
        public final int labelId;
        public final int fieldTag;
        public final int columnId;

        public MktDataRow(int labelId, int fieldTag, int columnId) {
            this.labelId = labelId;
            this.fieldTag = fieldTag;
            this.columnId = columnId;
        }
    }

    private TableFactory() {
    }

    /** The table of the security type (its code); null for an unknown type. */
    public static TableModel createTableOrNull(String secTypeCode) {
        if (SecurityType.isUnknownName(secTypeCode) || SecurityType.fromCode(secTypeCode) == null) {
            return null;
        }
        List<MktDataRow> rows = new ArrayList<>();
        rows.add(new MktDataRow(R.string.cd4_mkt_last, FieldTags.LAST.getId(), ColumnIds.LAST_PRICE));
        rows.add(new MktDataRow(R.string.cd4_mkt_change, FieldTags.CHANGE.getId(), ColumnIds.CHANGE));
        rows.add(new MktDataRow(R.string.cd4_mkt_bid, FieldTags.BID.getId(), ColumnIds.BID));
        rows.add(new MktDataRow(R.string.cd4_mkt_ask, FieldTags.ASK.getId(), ColumnIds.ASK));
        rows.add(new MktDataRow(R.string.cd4_mkt_high, FieldTags.HIGH.getId(), ColumnIds.HIGH));
        rows.add(new MktDataRow(R.string.cd4_mkt_low, FieldTags.LOW.getId(), ColumnIds.LOW));
        List<Integer> tags = new ArrayList<>();
        for (MktDataRow row : rows) {
            tags.add(row.columnId);
        }
        TableModel table = new TableModel(tags);
        table.getRows().addAll(rows);
        return table;
    }

    /** The table of the security type; an empty table when the type has none. */
    public static TableModel createTable(String secTypeCode) {
        TableModel table = createTableOrNull(secTypeCode);
        return table != null ? table : new TableModel();
    }
}
