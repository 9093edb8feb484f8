package quotemodel;

import zenralio.activity.quotes.QuotesSubscription;

/**
 * A screen (activity or fragment) that shows quotes pages: its pages, their subscription and the
 * adapter of the page shown.
 */
public interface QuotesAdapterHolder {

    IQuotesAdapter getIQuotesAdapter();

    PageTracker pageTracker();

    QuotesSubscription quotesSubscription();

    /** Whether the holder has quotes to give now (a host may hold a page without quotes). */
    default boolean canProvideQuotes() {
        return true;
    }
}
