package zenralio.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import rows.EditableRow;

import zenralio.app.R;

/**
 * A column whose cell shows one value of the row: {@link #getDisplayValue(EditableRow)} as text, in
 * the cell's text view (id COLUMN_0) of the column's cell layout.
 */
public class ValueColumn extends TableColumn {

    public ValueColumn(String columnId, int weight) {
        super(columnId, weight, R.id.COLUMN_0, new String[]{""});
    }

    /** Sets the layout of the column's cell. */
    public void setLayout(int layoutId) {
        cellLayout(layoutId);
    }

    /** The value the cell shows for the row; by default the column's value of the row. */
    public Object getDisplayValue(EditableRow row) {
        return getValue(row);
    }

    @Override
    public TableViewHolder createHolder(View cellLayoutView) {
        final TableViewHolder holder = super.createHolder(cellLayoutView);
        if (holder instanceof ValueColumnViewHolder) {
            ((ValueColumnViewHolder) holder).m_column = this;
        }
        return holder;
    }

    @Override
    public TableViewHolder createViewHolder(View rowView) {
        return new ValueColumnViewHolder(rowView);
    }

    /** Holder of a value cell: shows its column's display value of the bound row. */
    public static class ValueColumnViewHolder extends TableViewHolder {
        private final TextView m_textView;
        private ValueColumn m_column;

        public ValueColumnViewHolder(View rowView) {
            super(rowView);
            final View found = rowView != null ? rowView.findViewById(R.id.COLUMN_0) : null;
            m_textView = found instanceof TextView ? (TextView) found : rowView instanceof TextView ? (TextView) rowView : null;
        }

        @Override
        public void bind(EditableRow row) {
            if (m_textView != null) {
                final Object value = m_column != null ? m_column.getDisplayValue(row) : null;
                m_textView.setText(value != null ? value.toString() : "");
            }
        }
    }
}
