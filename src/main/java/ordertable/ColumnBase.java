package ordertable;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.ui.table.CellValueFormatter;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;

import alignment.ColumnAlignment;

import rows.EditableRow;

/**
 * Base of the columns of the live orders table: each column formats the cell text of an order row
 * and shows it in the text view of its cell (view id COLUMN_0 of the row layout).
 */
public abstract class ColumnBase extends TableColumn {
    private ColumnAlignment m_alignment = ColumnAlignment.START;
    private int m_position;

    public ColumnBase(String id, int weight, int align, String label) {
        super(id, weight, align, R.id.COLUMN_0, new String[]{label});
    }

    /** The text of the order row in this column's cell. */
    public abstract String formatCell(OrderRow row);

    public void setAlignment(ColumnAlignment alignment) {
        m_alignment = alignment;
    }

    public ColumnAlignment getAlignment() {
        return m_alignment;
    }

    /** The text of the column's header; its label unless a column shows a shorter one. */
    public String getHeaderText() {
        return label();
    }

    /** The index of the column in its table. */
    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        m_position = position;
    }

    /** The cell text of an order row; null for other rows. */
    public String formatValue(EditableRow row) {
        return row instanceof OrderRow ? formatCell((OrderRow) row) : null;
    }

    /** The value the cell shows for the row. */
    public Object getDisplayValue(EditableRow row) {
        return getValue(row);
    }

    @Override
    public Object getValue(EditableRow row) {
        return formatValue(row);
    }

    @Override
    public TableViewHolder createViewHolder(View rowView) {
        return new ColumnViewHolder(rowView, getPosition(), getWidth());
    }

    /** Holder of one cell of the column: shows the column's text of the row it binds. */
    public class ColumnViewHolder extends TableViewHolder {
        private final TextView m_textView;
        private final int m_position;
        private final int m_width;

        public ColumnViewHolder(View rowView, int position, int width) {
            super(rowView);
            final View found = rowView != null ? rowView.findViewById(getCellViewId()) : null;
            m_textView = found instanceof TextView ? (TextView) found : rowView instanceof TextView ? (TextView) rowView : null;
            if (m_textView != null) {
                m_textView.setGravity(m_alignment.gravity());
            }
            m_position = position;
            m_width = width;
        }

        /** Shows the column's text of the row. */
        public void bindCell(EditableRow row) {
            if (m_textView != null) {
                CellValueFormatter.setCellText(row, m_textView, formatValue(row));
            }
        }

        public TextView getTextView() {
            return m_textView;
        }

        public int getPosition() {
            return m_position;
        }

        public int getWidth() {
            return m_width;
        }

        @Override
        public void bindRow(int position, EditableRow row) {
            bindCell(row);
        }
    }
}
