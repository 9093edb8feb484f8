package zenralio.shared.ui.table;

import android.view.View;

import control.OrderTicketBase;

import rows.EditableRow;

/**
 * A cell that shows the formatted value of the row's record in its text view, which takes the
 * column's content width.
 */
public class ValueCellHolder extends TextCellHolder {

    public ValueCellHolder(View cellView, int textViewId, int contentWidth) {
        super(cellView, textViewId);
        if (textView() != null && contentWidth > 0) {
            textView().setWidth(contentWidth);
        }
    }

    /** @return the text of the record's value; null shows an empty cell. */
    public String getFormattedValue(OrderTicketBase record) {
        return null;
    }

    @Override
    public String cellText(EditableRow row) {
        return getFormattedValue(RecordTableColumn.recordOf(row));
    }
}
