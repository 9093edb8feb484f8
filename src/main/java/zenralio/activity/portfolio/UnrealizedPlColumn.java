package zenralio.activity.portfolio;

import android.view.View;

import app.resources.AndroidResources;
import control.Record;
import portfolio.PortfolioPosition;
import portfolio.columns.SectionRow;
import zenralio.app.R;

/**
 * The portfolio table's unrealized P&L column, as the portfolio reports it for the position. The
 * portfolio sorts it on the server by unrealized P&L (PortfolioTableAdapter.onSort).
 */
public class UnrealizedPlColumn extends SectionRow {

    public UnrealizedPlColumn() {
        super("p.upl", 0, R.id.portfolio_row_pnl, new String[] { AndroidResources.getString(R.string.UNREALIZED_PNL) });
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

    /** The portfolio's own figure is shown, not the live record's. */
    @Override
    public String getRecordValue(final Record rec) {
        return null;
    }

    @Override
    public String getPositionValue(final PortfolioPosition section) {
        return section.getUnrealizedPnl();
    }
}
