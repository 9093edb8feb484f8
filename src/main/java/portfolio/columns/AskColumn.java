/*
 * Defines the ask column of the portfolio tables. The static factories build two descriptors: a
 * primary one keyed "p.ask" with keyId, and a secondary one keyed "pp.ask" with prevKeyId. Each
 * cell formats its row value into the text view, then defers to the base update. getText formats a
 * position and sets the view description by mode. Records and positions each supply the ask
 * through their own getter, and getFieldIds names the market data field to request.
 */
package portfolio.columns;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.ui.table.CellValueFormatter;
import zenralio.shared.ui.table.ColumnDescriptor;
import zenralio.shared.ui.table.RowValueSource;
import zenralio.shared.util.BaseUIUtil;

import control.Record;

import ids.IntegerIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import marketdata.ColumnIds;

import portfolio.PortfolioPosition;

import app.resources.AndroidResources;

import rows.EditableRow;

/**
 * The ask column of the portfolio tables.
 */
public class AskColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.ask_column);
    /**
     * Both ids are read from integer resources when the class loads. The primary descriptor uses
     * keyId and the secondary uses prevKeyId.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.ask_column_prev);

    public AskColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell, new String[] { AndroidResources.getString(StringIds.ask_header) });
        ColumnDescriptor.primary(this);
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        // The "p." table key pairs with keyId, and the "pp." key in createPrevColumn pairs with
        // prevKeyId.
        final AskColumn column = new AskColumn("p.ask", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final AskColumn column = new AskColumn("pp.ask", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public void update(final EditableRow row, final int screenPos) {
                // The row value is formatted into the text view before super.update runs, so the
                // base update sees the already formatted view.
                final TextView view = getTextView();
                final String value = getValue(row);
                CellValueFormatter.format(RowValueSource.from(row), view, value);
                super.update(row, screenPos);
            }

            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The "ASK_COLUMN" tag passes the formatted text to the description setter for the
                // parent view.
                BaseUIUtil.setDescriptionByMode(parent, value, "ASK_COLUMN");
                return value;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getAsk(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getAsk(); }

    @Override
    public Integer[] getFieldIds() {
        // Only the ASK field is requested for this column.
        return new Integer [] { ColumnIds.ASK };
    }
}
