package zenralio.shared.ui.table;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import model.ContractRow;

import rows.EditableRow;

import zenralio.app.R;

/**
 * Cell holders of tables whose rows are contract rows: a text cell that shows the row's contract,
 * a labelled value cell, and the weighted contract cell of the page editor.
 */
public final class TableViewHolderBase {

    private TableViewHolderBase() {
    }

    /** A cell whose view is (or holds) one text view; contract rows show their contract in it. */
    public static class TextHolder extends TableViewHolder {
        private final TextView m_text;

        public TextHolder(View view) {
            super(view);
            m_text = view instanceof TextView ? (TextView) view : findText(view);
        }

        public TextView textView() {
            return m_text;
        }

        @Override
        public void bind(EditableRow row) {
            if (row instanceof ContractRow && m_text != null) {
                m_text.setVisibility(View.VISIBLE);
                bindContract((ContractRow) row);
            }
        }

        /** Shows the row's title. */
        public void bindContract(ContractRow row) {
            m_text.setText(row.title());
        }

        /** The text colour of a security type code (the same code always gets the same colour). */
        public int colorFor(String code) {
            float hue = (code.hashCode() & 0x7fffffff) % 360;
            return Color.HSVToColor(new float[] { hue, 0.6f, 0.6f });
        }
    }

    /** A cell with a label (the row's label object) and a value. */
    public static class BaseViewHolder extends TableViewHolder {
        private final TextView m_label;
        private final TextView m_value;

        public BaseViewHolder(View view) {
            super(view);
            TextView text = view instanceof TextView ? (TextView) view : findText(view);
            m_label = text;
            m_value = view.findViewById(R.id.value);
        }

        public TextView getLabelView() {
            return m_label;
        }

        public void setValueText(CharSequence value) {
            if (m_value != null) {
                m_value.setText(value);
            }
        }

        public void setValueColor(int color) {
            if (m_value != null) {
                m_value.setTextColor(color);
            }
        }

        /** Shows the row's label. */
        public void updateLabel(ContractRow row) {
            if (m_label != null) {
                m_label.setText(row.getLabelObject().getText());
            }
        }

        @Override
        public void bind(EditableRow row) {
            if (row instanceof ContractRow) {
                updateLabel((ContractRow) row);
            }
        }
    }

    /** The contract cell of a row view: its text view shows the row's label in the cell's style. */
    public static class TableCell {
        private final TextView m_text;
        private final int m_weight;
        private final boolean m_bold;

        public TableCell(View rowView, int weight, boolean bold) {
            m_text = findText(rowView);
            m_weight = weight;
            m_bold = bold;
        }

        public int weight() {
            return m_weight;
        }

        /** The text style of the label. */
        public int getStyle() {
            return m_bold ? Typeface.BOLD : Typeface.NORMAL;
        }

        /** The label of the row: its display text. */
        public CharSequence getLabel(ContractRow row) {
            return row.getDisplayText(false);
        }

        public void update(ContractRow row) {
            if (m_text != null) {
                m_text.setText(getLabel(row));
            }
        }
    }

    /** The first plain text view of the view (check boxes and buttons are not texts). */
    static TextView findText(View view) {
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
