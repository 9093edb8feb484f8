package quotemodel;

import zenralio.shared.activity.base.QuotesAdapterListener;

/**
 * Listener of a quotes adapter's rows, as the adapters of search and scanner pages take it.
 */
public interface RowListener extends QuotesAdapterListener {
}
