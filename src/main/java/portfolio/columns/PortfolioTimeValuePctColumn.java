/*
 * Defines the time value percentage column of the portfolio tables. Static factories build a
 * primary descriptor keyed "p.time.val.pct" with keyId and a secondary one keyed "pp.time.val.pct"
 * with prevKeyId. Unlike the value columns, cells use the percent_cell view id. Each cell formats
 * the position value and sets the parent's description. Records and positions supply the
 * percentage through their own getters.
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

/**
 * The time value percentage column of the portfolio tables.
 */
public class PortfolioTimeValuePctColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.time_value_pct_column);
    /**
     * Both ids are loaded from integer resources when the class loads.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.time_value_pct_column_prev);

    public PortfolioTimeValuePctColumn(final String tableKey, final int keyOfColumn) {
        // percent_cell selects a percentage cell view instead of value_cell.
        super(tableKey, keyOfColumn, ViewIds.percent_cell,
                new String[] { AndroidResources.getString(StringIds.time_value_pct_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        final PortfolioTimeValuePctColumn column =
                new PortfolioTimeValuePctColumn("p.time.val.pct", keyId);
        // The primary descriptor pairs "p.time.val.pct" with keyId.
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final PortfolioTimeValuePctColumn column =
                new PortfolioTimeValuePctColumn("pp.time.val.pct", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        // Description text comes from string resources.
        return AndroidResources.getString(StringIds.time_value_pct_description);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The description tag is "PORTFOLIO_TIME_VALUE_COLUMN", not the class name.
                BaseUIUtil.setDescriptionByMode(parent, value, "PORTFOLIO_TIME_VALUE_COLUMN");
                return value;
            }
        };
    }

    @Override
    public Integer[] getFieldIds() {
        // Only the TIME_VALUE_PCT field is requested.
        return new Integer [] { ColumnIds.TIME_VALUE_PCT };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getTimeValuePct(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getTimeValuePct(); }
}
