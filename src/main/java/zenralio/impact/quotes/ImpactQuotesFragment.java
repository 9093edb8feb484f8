package zenralio.impact.quotes;

import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesSubscription;

/**
 * The watchlist root page in the impact variant of the app. It shows the same watchlist pages as
 * QuotesFragment; subclasses (the predefined lists) bring their own subscription type T.
 */
public class ImpactQuotesFragment<T extends QuotesSubscription> extends QuotesFragment {
}
