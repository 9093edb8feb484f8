/*
 * Defines the total benefits column of the portfolio tables. Static factories build a primary
 * descriptor keyed "p.total.bfts" with keyId and a secondary one keyed "pp.total.bfts" with
 * prevKeyId. Each cell first formats its row value into the text view through CellValueFormatter
 * and then runs the base update. getText formats the position and sets the parent's description by
 * mode. Records and positions supply the value through their own getters, and only the
 * TOTAL_BENEFITS field is requested.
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
 * The total benefits column of the portfolio tables.
 */
public class TotalBenefitsColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.total_benefits_column);
    /**
     * Both ids are read from integer resources at class load. keyId serves the primary descriptor
     * and prevKeyId the secondary.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.total_benefits_column_prev);

    public TotalBenefitsColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell, new String[] { AndroidResources.getString(StringIds.total_benefits_header) });
        ColumnDescriptor.primary(this);
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        // The primary descriptor pairs "p.total.bfts" with keyId.
        final TotalBenefitsColumn column = new TotalBenefitsColumn("p.total.bfts", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final TotalBenefitsColumn column =
            new TotalBenefitsColumn("pp.total.bfts", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        // Description text comes from string resources.
        return AndroidResources.getString(StringIds.total_benefits_description);
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public void update(final EditableRow row, final int screenPos) {
                // The row value is formatted into the text view before super.update, so the base
                // update works on the formatted view.
                final TextView view = getTextView();
                final String value = getValue(row);
                CellValueFormatter.format(RowValueSource.from(row), view, value);
                super.update(row, screenPos);
            }

            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                // The description tag is "TOTAL_BENEFITS_COLUMN", and the same formatted text is
                // returned.
                BaseUIUtil.setDescriptionByMode(parent, value, "TOTAL_BENEFITS_COLUMN");
                return value;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getTotalBenefits(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getTotalBenefits(); }

    @Override
    public Integer[] getFieldIds() {
        // The single market data field this column needs.
        return new Integer [] { ColumnIds.TOTAL_BENEFITS };
    }
}
