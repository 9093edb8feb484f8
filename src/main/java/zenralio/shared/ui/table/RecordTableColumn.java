package zenralio.shared.ui.table;

import control.OrderTicketBase;

import model.ContractRow;

import rows.EditableRow;

/**
 * A column whose cells show a value of the row's record (its market data).
 */
public abstract class RecordTableColumn extends TableColumn {

    public RecordTableColumn(String columnId, int width, int gravity, int cellViewId, String[] labels) {
        super(columnId, width, gravity, cellViewId, labels);
    }

    /** @return the text of the record's value in this column, or null when it has none. */
    public abstract String getValueText(OrderTicketBase record);

    /** @return the record a row shows: a contract row's market data; null for other rows. */
    public static OrderTicketBase recordOf(EditableRow row) {
        return row instanceof ContractRow ? ((ContractRow) row).record() : null;
    }
}
