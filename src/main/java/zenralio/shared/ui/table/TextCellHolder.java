package zenralio.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import rows.EditableRow;

/**
 * A cell that shows one text: the text view with the given id inside the cell (or the cell
 * itself when it is the text view) shows {@link #cellText(EditableRow)} of the bound row.
 */
public class TextCellHolder extends TableViewHolder {

    private final TextView m_textView;

    public TextCellHolder(View cellView, int textViewId) {
        super(cellView);
        final View found = cellView != null ? cellView.findViewById(textViewId) : null;
        m_textView = found instanceof TextView ? (TextView) found
                : cellView instanceof TextView ? (TextView) cellView : null;
    }

    public TextView textView() {
        return m_textView;
    }

    /** @return the text of the row in this column; null shows an empty cell. */
    public String cellText(EditableRow row) {
        return null;
    }

    @Override
    public void bind(EditableRow row) {
        if (m_textView != null) {
            final String text = cellText(row);
            m_textView.setText(text != null ? text : "");
        }
    }
}
