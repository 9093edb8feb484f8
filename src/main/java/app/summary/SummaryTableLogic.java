package app.summary;

import lists.ListHost;

import zalbevio.PortfolioSelection;

/**
 * The logic of a summary table (the positions and totals of a portfolio selection): while
 * subscribed it follows the selection's path with the table's columns and ticker types.
 */
public abstract class SummaryTableLogic {
    public final ListHost host;
    public final int reqId;
    public final int cancelId;

    public SummaryTableLogic(ListHost host, int reqId, int cancelId) {
        this.host = host;
        this.reqId = reqId;
        this.cancelId = cancelId;
    }

    public PortfolioSelection.Model portfolioModel() {
        return PortfolioSelection.MODEL;
    }

    /** @return the path the table asks for when the selection is the given one. */
    public String pathFor(PortfolioSelection ps) {
        return ps.getPath();
    }

    /** Starts following the table's data. */
    public abstract void startSubscription();

    public void subscribe(boolean subscribeNow) {
        if (subscribeNow) {
            startSubscription();
        }
    }

    /** Stops following the table's data; the base table keeps nothing to stop. */
    public void unsubscribe(boolean subscribeNow) {
    }

    /** @return the columns of the table, by row kind ("1,..." totals; "2,..." positions). */
    public abstract String columnSpec();

    public abstract String partitionTickerTypes();

    public abstract String summaryTickerTypes();

    /** @return the ticker types asked for, by path; null for none. */
    public abstract String tickerTypes();

    /** The ticker type of the table's positions. */
    public String defaultTickerType() {
        return "T";
    }

    public void updateCell(int rowNumber, SummaryRow tr, SummaryColumn tc, boolean forceUpdate) {
        tc.updateCell(rowNumber, tr, forceUpdate);
    }
}
