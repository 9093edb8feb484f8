/*
 * Defines the NBBO ask column of the portfolio tables. Static factories build a primary descriptor
 * keyed "p.ask.nbbo.ec" with keyId and a secondary one keyed "pp.ask.nbbo.ec" with prevKeyId.
 * Cells extend BidAskCellBase and supply the price by formatting the position. getText keeps the
 * base cell's text and only adds the description tagged "ASK_NBBO_COLUMN". Record and position
 * values both come from their NBBO ask getters.
 */
package portfolio.columns;

import android.view.View;

import zenralio.shared.ui.table.BidAskCellBase;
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
 * The ask NBBO column of the portfolio tables.
 */
public class AskNbboEcColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.ask_nbbo_column);
    /**
     * Read from integer resources at class load. keyId goes to the primary descriptor and
     * prevKeyId to the secondary.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.ask_nbbo_column_prev);

    public AskNbboEcColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.value_cell,
                new String[] { AndroidResources.getString(StringIds.ask_nbbo_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        final AskNbboEcColumn column = new AskNbboEcColumn("p.ask.nbbo.ec", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final AskNbboEcColumn column =
                new AskNbboEcColumn("pp.ask.nbbo.ec", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        // Longer description text taken from string resources.
        return AndroidResources.getString(StringIds.ask_nbbo_description);
    }

    @Override
    public Cell createCell(final View parent) {
        return new BidAskCellBase(parent, getCellViewId(), getWidth()) {
            @Override
            public String getPrice(final PortfolioPosition section) {
                // The base cell receives the formatted position value as its price.
                return formatValue(section);
            }

            @Override
            public String getText(final PortfolioPosition section) {
                // The text comes from the base cell unchanged; only the description is set here.
                final String value = super.getText(section);
                BaseUIUtil.setDescriptionByMode(parent, value, "ASK_NBBO_COLUMN");
                return value;
            }
        };
    }

    @Override
    public String getRecordValue(final Record rec) {
        return rec.getAskNbbo();
    }

    @Override
    public String getPositionValue(final PortfolioPosition section) {
        return section.getAskNbbo();
    }

    @Override
    public Integer[] getFieldIds() {
        // Both the NBBO ask field and its EC variant are requested for this one column.
        return new Integer[] { ColumnIds.ASK_NBBO, ColumnIds.ASK_NBBO_EC };
    }
}
