package zenralio.activity.trades;

import filters.TradeFilter;

/**
 * Implemented by trade lists that accept a TradeFilter. Each implementation decides what
 * requestFromServer and the returned boolean mean.
 */
public interface TradeFilterable
{
    public boolean setFilter(TradeFilter filter, boolean requestFromServer);
}
