package zenralio.activity.portfolio;

import android.view.View;

import app.resources.AndroidResources;
import control.Record;
import portfolio.PortfolioPosition;
import portfolio.columns.SectionRow;
import zenralio.app.R;

/**
 * The portfolio table's instrument column: the position's symbol. The portfolio sorts it on the
 * server by instrument (PortfolioTableAdapter.onSort), not by the cells' texts.
 */
public class PortfolioInstrumentColumn extends SectionRow {

    public PortfolioInstrumentColumn() {
        super("p.instrument", 0, R.id.portfolio_row_symbol,
                new String[] { AndroidResources.getString(R.string.portfolio_instrument_header) });
    }

    @Override
    public Cell createCell(final View parent) {
        return new Cell(parent, getCellViewId(), getWidth()) {
            @Override
            public String getText(final PortfolioPosition section) {
                return formatValue(section);
            }
        };
    }

    /** The instrument is the position's own; the live record adds nothing to it. */
    @Override
    public String getRecordValue(final Record rec) {
        return null;
    }

    @Override
    public String getPositionValue(final PortfolioPosition section) {
        return section.getSymbol();
    }
}
