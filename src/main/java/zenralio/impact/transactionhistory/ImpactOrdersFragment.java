package zenralio.impact.transactionhistory;

import zenralio.activity.liveorders.OrdersFragment;

/**
 * The orders page of the impact app's transaction history: the live orders page.
 */
public class ImpactOrdersFragment extends OrdersFragment {
}
