package zenralio.shared.ui.table;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import rows.EditableRow;
import zenralio.app.R;

/**
 * A one-text cell of a column: the text view (the cell itself, or its R.id.TEXT child) shows
 * {@link #getText(EditableRow)} of the bound row, aligned and sized as its column says.
 */
public abstract class AbstractMarkerOne extends TableViewHolder {

    private final TextView m_textView;

    public AbstractMarkerOne(View root, int align, int spWidth) {
        super(root);
        final View found = root != null ? root.findViewById(R.id.TEXT) : null;
        m_textView = found instanceof TextView ? (TextView) found : root instanceof TextView ? (TextView) root : null;
        if (m_textView != null) {
            m_textView.setGravity(align);
            if (spWidth > 0) {
                m_textView.setMinWidth(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spWidth,
                        m_textView.getResources().getDisplayMetrics())));
            }
        }
    }

    public TextView getTextView() {
        return m_textView;
    }

    /** @return the text of the row in this cell; null shows an empty cell. */
    public String getText(EditableRow row) {
        return null;
    }

    @Override
    public void bind(EditableRow row) {
        if (m_textView != null) {
            final String text = getText(row);
            m_textView.setText(text != null ? text : "");
        }
    }
}
