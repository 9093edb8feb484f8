package zenralio.shared.activity.base;

import quotemodel.QuoteRow;

/**
 * Told by a quotes adapter when a row got new market data and when the adapter's rows changed.
 */
public interface QuotesAdapterListener {

    void onRowUpdated(QuoteRow row);

    void onAdapterChanged();
}
