package scanners;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Subscription of the scanners list screen, kept under that screen's key
 * (SubscriptionManager.getChartManager).
 */
public class QuotesSubscriptionListener extends BaseSubscription {

    public QuotesSubscriptionListener(SubscriptionKey key) {
        super(key);
    }
}
