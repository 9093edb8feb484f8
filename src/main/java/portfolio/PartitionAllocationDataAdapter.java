package portfolio;

import marketdata.ColumnIds;
import marketdata.IntFlags;

/**
 * The record fields that the portfolio-totals listeners ask for.
 */
public final class PartitionAllocationDataAdapter {

    /** The totals the trade launchpad shows: daily P&L and its percent. */
    public static final IntFlags ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS = new IntFlags(ColumnIds.DAILY_PNL, ColumnIds.DAILY_PNL_PCT);

    private PartitionAllocationDataAdapter() {
    }
}
