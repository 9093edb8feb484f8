package scanners;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Subscription of the scanner screen: keeps the scanner's market data while the screen is away.
 * SubscriptionManager.getMarketDataManager finds it under the scanner screen's key.
 */
public class SessionBase extends BaseSubscription {

    public SessionBase(SubscriptionKey key) {
        super(key);
    }
}
