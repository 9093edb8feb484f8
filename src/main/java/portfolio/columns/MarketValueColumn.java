/*
 * Defines the market value column of the portfolio tables. Static factories build a primary
 * descriptor keyed "p.mkt.val" with keyId and a secondary one keyed "pp.mkt.val" with prevKeyId.
 * Cells format the position value and set the parent's description tagged "MARKET_VALUE_COLUMN".
 * The description text comes from HtmlUtils rather than string resources. Only the MARKET_VALUE
 * field is requested.
 */
package portfolio.columns;

import android.view.View;

import zenralio.shared.ui.table.ColumnDescriptor;
import zenralio.shared.util.BaseUIUtil;

import control.Record;

import html.HtmlUtils;

import ids.IntegerIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import marketdata.ColumnIds;

import portfolio.PortfolioPosition;

import app.resources.AndroidResources;

/**
 * The market value column of the portfolio tables.
 */
public class MarketValueColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.market_value_column);
    /**
     * Both ids are read from integer resources at class load.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.market_value_column_prev);

    public MarketValueColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell, new String[] { AndroidResources.getString(StringIds.market_value_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        // The "p." key goes with keyId, and the "pp." key in createPrevColumn goes with prevKeyId.
        final MarketValueColumn column = new MarketValueColumn("p.mkt.val", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final MarketValueColumn column = new MarketValueColumn("pp.mkt.val", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        // Uses the MARKET_VALUE text from HtmlUtils.
        return HtmlUtils.text(HtmlUtils.MARKET_VALUE);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The formatted value is reused as the view description before being returned.
                BaseUIUtil.setDescriptionByMode(parent, value, "MARKET_VALUE_COLUMN");
                return value;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getNextStepKey(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getMarketValue(); }

    @Override
    public Integer[] getFieldIds() {
        // The one field requested for this column.
        return new Integer [] { ColumnIds.MARKET_VALUE };
    }
}
