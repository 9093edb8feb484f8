/*
 * Callback for removing one trade filter chip or clearing all filters.
 */
package zenralio.activity.trades.unlimited;

import zenralio.activity.trades.filtertrades.FilterTradesViewModel;

public interface UnlimitedTradeFilterListener {
    void removeFilter(FilterTradesViewModel.TradeFilter filterChip);

    void resetFilters();
}
