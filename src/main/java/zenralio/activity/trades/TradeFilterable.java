package zenralio.activity.trades;

import tables.ListFilter;

/**
 * Implemented by trade lists that accept a ListFilter. Each implementation decides what
 * requestFromServer and the returned boolean mean.
 */
public interface TradeFilterable
{
    public boolean setFilter(ListFilter filter, boolean requestFromServer);
}
