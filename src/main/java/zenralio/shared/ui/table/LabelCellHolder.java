package zenralio.shared.ui.table;

import android.view.View;

import control.OrderTicketBase;
import control.Record;

/**
 * A cell that shows one label of the row's record (its market data) in its text view, which takes
 * the column's content width.
 */
public class LabelCellHolder extends ValueCellHolder {

    public LabelCellHolder(View cellView, int textViewId, int contentWidth) {
        super(cellView, textViewId, contentWidth);
    }

    /** @return the label of the record; null (also for rows without a record) shows an empty cell. */
    public String getDisplayText(Record record) {
        return null;
    }

    @Override
    public String getFormattedValue(OrderTicketBase record) {
        return getDisplayText(record instanceof Record ? (Record) record : null);
    }
}
