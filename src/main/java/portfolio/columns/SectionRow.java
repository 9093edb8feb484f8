package portfolio.columns;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.ui.table.AbstractMarkerOne;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;

import control.Record;

import portfolio.PortfolioItem;
import portfolio.PortfolioPosition;

import rows.EditableRow;

/**
 * A column of the portfolio tables: its value is read from the live record of a position's
 * contract when that has it, else from the position itself. Integer.MAX_VALUE stands for "no
 * colour" (the cell keeps the colour it has).
 */
public abstract class SectionRow extends TableColumn {

    private final int m_keyOfColumn;

    public SectionRow(final String tableKey, final int keyOfColumn, final int cellViewId, final String[] labels) {
        super(tableKey, 0, cellViewId, labels);
        m_keyOfColumn = keyOfColumn;
    }

    /** @return the key of the column among the table's columns. */
    public int getKeyOfColumn() {
        return m_keyOfColumn;
    }

    public abstract Cell createCell(View parent);

    public abstract String getRecordValue(Record rec);

    public abstract String getPositionValue(PortfolioPosition section);

    @Override
    public TableViewHolder createViewHolder(final View cellView) {
        return createCell(cellView);
    }

    public String getDescription() {
        return getLongName();
    }

    public String getHeader() {
        return label();
    }

    public int getLayoutId() {
        return cellLayout();
    }

    /** @return the position a row shows, or null for rows that show none. */
    public static PortfolioPosition toPosition(final EditableRow row) {
        return row instanceof PortfolioItem ? ((PortfolioItem) row).getPosition() : null;
    }

    /** @return the value of the position: the live record's when it has one, else its own; never null. */
    public String formatValue(final PortfolioPosition section) {
        if (section == null) {
            return "";
        }
        final Record record = section.hasRecord() ? section.getRecord() : null;
        String value = record != null ? getRecordValue(record) : null;
        if (value == null) {
            value = getPositionValue(section);
        }
        return value != null ? value : "";
    }

    /** @return the value that the row shows in this column, null for rows without a position. */
    public String getValue(final EditableRow row) {
        final PortfolioPosition section = toPosition(row);
        return section != null ? formatValue(section) : null;
    }

    /** @return the text colour of a value that has no sign. */
    public int getDefaultColor() {
        return Integer.MAX_VALUE;
    }

    /** @return a colour that the row sets for this column (text and background); none by default. */
    public int getOverrideColor(final EditableRow row) {
        return Integer.MAX_VALUE;
    }

    /** The cell of a column in one row: it shows the text of the row's position. */
    public abstract static class Cell extends AbstractMarkerOne {

        public Cell(final View parent, final int cellViewId, final int width) {
            super(cellView(parent, cellViewId), android.view.Gravity.END, width);
        }

        private static View cellView(final View parent, final int cellViewId) {
            final View found = parent != null ? parent.findViewById(cellViewId) : null;
            return found != null ? found : parent;
        }

        public abstract String getText(PortfolioPosition section);

        @Override
        public String getText(final EditableRow row) {
            final PortfolioPosition section = toPosition(row);
            return section != null ? getText(section) : null;
        }

        @Override
        public void bind(final EditableRow row) {
            bind(-1, row);
        }

        public void bind(final int screenPos, final EditableRow row) {
            update(row, screenPos);
        }

        /** Shows the row's text, then its colours. */
        public void update(final EditableRow row, final int screenPos) {
            super.bind(row);
            final TextView view = getTextView();
            if (view == null) {
                return;
            }
            final int color = getColor(row);
            if (color != Integer.MAX_VALUE) {
                view.setTextColor(color);
            }
            final int background = getBackgroundColor(row, screenPos);
            if (background != Integer.MAX_VALUE) {
                view.setBackgroundColor(background);
            }
        }

        public int getColor(final EditableRow row) {
            return Integer.MAX_VALUE;
        }

        public int getBackgroundColor(final EditableRow row, final int screenPos) {
            return Integer.MAX_VALUE;
        }

        public boolean isHighlighted() {
            return true;
        }

        public boolean isNumeric() {
            return true;
        }
    }
}
