package zenralio.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;

/**
 * A contract cell: the symbol on top, with more lines (position, tag) that subclasses bind.
 */
public class ExtendedCellHolder extends TableViewHolder {

    private final TextView m_symbolView;

    public ExtendedCellHolder(View cellView) {
        super(cellView);
        final View found = cellView != null ? cellView.findViewById(R.id.symbol) : null;
        m_symbolView = found instanceof TextView ? (TextView) found
                : cellView instanceof TextView ? (TextView) cellView : null;
    }

    public TextView symbolView() {
        return m_symbolView;
    }

    /** Shows the symbol text (plain or styled with its exchange). */
    public void setSymbolText(CharSequence text) {
        if (m_symbolView != null) {
            m_symbolView.setText(text);
        }
    }
}
