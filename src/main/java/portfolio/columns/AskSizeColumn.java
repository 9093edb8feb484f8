/*
 * Defines the ask size column of the portfolio tables. Static factories build a primary descriptor
 * keyed "p.ask.sz" with keyId and a secondary one keyed "pp.ask.sz" with prevKeyId. Each cell
 * formats the position value and sets the parent's description by mode. Records and positions
 * supply the size through their own getters, and only the ASK_SIZE field is requested.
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
 * The ask size column of the portfolio tables.
 */
public class AskSizeColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.ask_size_column);
    /**
     * Both ids are loaded from integer resources when the class loads.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.ask_size_column_prev);

    public AskSizeColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell, new String[] { AndroidResources.getString(StringIds.ask_size_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        // The primary descriptor pairs "p.ask.sz" with keyId.
        final AskSizeColumn column = new AskSizeColumn("p.ask.sz", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final AskSizeColumn column = new AskSizeColumn("pp.ask.sz", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        // Description text comes from string resources.
        return AndroidResources.getString(StringIds.ask_size_description);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The formatted value is both the description and the returned text.
                BaseUIUtil.setDescriptionByMode(parent, value, "ASK_SIZE_COLUMN");
                return value;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getAskSize(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getAskSize(); }

    @Override
    public Integer[] getFieldIds() {
        // The single market data field this column needs.
        return new Integer [] { ColumnIds.ASK_SIZE };
    }
}
