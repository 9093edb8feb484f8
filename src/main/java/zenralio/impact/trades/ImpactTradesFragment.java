package zenralio.impact.trades;

import zenralio.activity.trades.TradesFragment;

/**
 * The trades page of the impact app's transaction history: the trades page.
 */
public class ImpactTradesFragment extends TradesFragment {
}
