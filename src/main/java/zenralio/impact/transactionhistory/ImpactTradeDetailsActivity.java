package zenralio.impact.transactionhistory;

import zenralio.activity.trades.TradeDetailsActivity;

/**
 * The trade details of the impact app: the same details as the trades list's details screen.
 */
public class ImpactTradeDetailsActivity extends TradeDetailsActivity {
}
