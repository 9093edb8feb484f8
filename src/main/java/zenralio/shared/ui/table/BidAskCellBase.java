package zenralio.shared.ui.table;

import android.view.View;

import portfolio.PortfolioPosition;
import portfolio.columns.SectionRow;

/** A cell of a bid or ask column: it shows the price that the column gives for the position. */
public abstract class BidAskCellBase extends SectionRow.Cell {

    public BidAskCellBase(final View parent, final int cellViewId, final int width) {
        super(parent, cellViewId, width);
    }

    public abstract String getPrice(PortfolioPosition section);

    @Override
    public String getText(final PortfolioPosition section) {
        return getPrice(section);
    }
}
