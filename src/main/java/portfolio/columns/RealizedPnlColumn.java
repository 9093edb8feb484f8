/*
 * Defines the realized P&L column of the portfolio tables. Static factories build a primary
 * descriptor keyed "p.rlz.pnl" with keyId and a secondary one keyed "pp.rlz.pnl" with prevKeyId.
 * Each cell asks getOverrideColor for a color. Integer.MAX_VALUE means no override, and then the
 * background falls back to the base cell while the text color follows the value's sign. getHeader
 * returns the same resource string that the constructor passes as the header.
 */
package portfolio.columns;

import android.view.View;

import zenralio.shared.ui.table.ColumnDescriptor;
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
 * The realized P&L column of the portfolio tables.
 */
public class RealizedPnlColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.realized_pnl_column);
    /**
     * Both ids are loaded from integer resources when the class loads.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.realized_pnl_column_prev);

    public RealizedPnlColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell, new String[] { AndroidResources.getString(StringIds.realized_pnl_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        // The "p." key pairs with keyId, and the "pp." key in createPrevColumn pairs with
        // prevKeyId.
        final RealizedPnlColumn column = new RealizedPnlColumn("p.rlz.pnl", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final RealizedPnlColumn column = new RealizedPnlColumn("pp.rlz.pnl", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        return AndroidResources.getString(StringIds.realized_pnl_description);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public int getBackgroundColor(final EditableRow row, final int screenPos) {
                final int defaultColor = getOverrideColor(row);
                // Integer.MAX_VALUE marks no override. Any other value, even 0, is used directly
                // as the background color.
                return defaultColor == Integer.MAX_VALUE ? super.getBackgroundColor(row, screenPos) : defaultColor;
            }

            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The formatted value also becomes the description tagged "REALIZED_PNL_COLUMN".
                BaseUIUtil.setDescriptionByMode(parent, value, "REALIZED_PNL_COLUMN");
                return value;
            }

            @Override
            public int getColor(final EditableRow row) {
                final int defaultColor = getOverrideColor(row);
                // The same override applies to the text. Without it, the color comes from the
                // value's sign with the default color as fallback.
                return defaultColor == Integer.MAX_VALUE ? BaseUIUtil.getSignColor(getValue(row), getDefaultColor()) : defaultColor;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getRealizedPnl(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getRealizedPnl(); }

    @Override
    public Integer[] getFieldIds() {
        // Only the REALIZED_PNL field is requested.
        return new Integer [] { ColumnIds.REALIZED_PNL };
    }

    @Override
    public String getHeader() {
        // The header is read from the same string resource that the constructor passes in.
        return AndroidResources.getString(StringIds.realized_pnl_header);
    }
}
