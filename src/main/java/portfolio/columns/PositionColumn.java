/*
 * Defines the position column of the portfolio tables. Static factories build a primary descriptor
 * keyed "p.pos" with keyId and a secondary one keyed "pp.pos" with prevKeyId. The column has its
 * own layout and position_cell view. Its cell also labels a contract details button found in the
 * parent view. Cells are numeric, never highlighted and not clickable, and they color their text
 * by the sign of the value. The fields requested depend on the extended-position setting at the
 * time of each call.
 */
package portfolio.columns;

import android.view.View;

import zenralio.shared.ui.table.ColumnDescriptor;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ViewDescriptions;

import control.AppConfig;
import control.Record;

import ids.IntegerIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import marketdata.ColumnIds;

import portfolio.PortfolioPosition;

import app.resources.AndroidResources;

import rows.EditableRow;

/**
 * The position column of the portfolio tables.
 */
public class PositionColumn extends SectionRow {

    //values for the primary and the secondary descriptor
    public static final int keyId = AndroidResources.getInteger(IntegerIds.position_column);
    /**
     * Both ids are read from integer resources at class load.
     */
    public static final int prevKeyId = AndroidResources.getInteger(IntegerIds.position_column_prev);

    public PositionColumn(final String tableKey, final int keyOfColumn) {
        super(tableKey, keyOfColumn, ViewIds.position_cell, new String[] { AndroidResources.getString(StringIds.position_header) });
    }

    /** @return primary descriptor of this column. */
    public static ColumnDescriptor createColumn() {
        final PositionColumn column = new PositionColumn("p.pos", keyId);
        return ColumnDescriptor.primary(column);
    }

    /** @return secondary descriptor of this column. */
    public static ColumnDescriptor createPrevColumn() {
        final PositionColumn column = new PositionColumn("pp.pos", prevKeyId);
        return ColumnDescriptor.secondary(column);
    }

    @Override
    public String getDescription() {
        return AndroidResources.getString(StringIds.position_description);
    }

    @Override
    public Cell createCell(final View parent) {
        // The button is looked up once per cell and captured, so each bind updates that same view.
        final View contractDetailsButton = parent.findViewById(ViewIds.contract_details_button);
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public void bind(final int screenPos, final EditableRow row) {
                // The base bind runs first, then the button's description is set from the row's
                // position.
                super.bind(screenPos, row);
                final String descr = contractDescription(SectionRow.toPosition(row));
                ViewDescriptions.setDescription(contractDetailsButton, descr);
            }

            public final String contractDescription(final PortfolioPosition section) {
                // With a record present, the record's tooltip override is used, or "" when
                // getRecord returns null; without one, the position's own contract description is
                // used.
                if (section.hasRecord()) {
                    final Record record = section.getRecord();
                    return record != null ? record.getTooltipOverride() : "";
                } else {
                    return section.getContractDescription();
                }
            }

            @Override
            public String getText(final PortfolioPosition section) {
                final String value = formatValue(section);
                BaseUIUtil.setDescriptionByMode(parent, value, "POSITION_COLUMN");
                return value;
            }

            @Override
            public int getColor(final EditableRow row) {
                // The text color follows the sign of the row value, with the default color as
                // fallback.
                return BaseUIUtil.getSignColor(getValue(row), getDefaultColor());
            }

            // These three overrides fix the cell as not highlighted, not clickable and numeric.
            @Override
            public boolean isHighlighted() { return false; }

            @Override
            public boolean isClickable() { return false; }

            @Override
            public boolean isNumeric() { return true; }
        };
    }

    @Override
    public String getRecordValue(final Record rec) { return rec.getPosition(); }

    @Override
    public String getPositionValue(final PortfolioPosition section) { return section.getPosition(); }

    @Override
    public Integer[] getFieldIds() {
        // Evaluated on every call. With extended position shown, two fields are requested:
        // POSITION and POSITION_EXTENDED; otherwise POSITION alone.
        return AppConfig.instance().settings().showsExtendedPosition() ?
            new Integer[] { ColumnIds.POSITION, ColumnIds.POSITION_EXTENDED } :
            new Integer[] { ColumnIds.POSITION };
    }

    @Override
    public int getLayoutId() {
        // The layout specific to this column replaces the default one.
        return LayoutIds.position_column;
    }
}
