package option.chain;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Subscription of the option chain screen, kept under its key; a contract search started from the
 * chain finds it through SubscriptionManager.getOptionChainContract.
 */
public class OptionChainSubscription extends BaseSubscription {

    public OptionChainSubscription(SubscriptionKey key) {
        super(key);
    }
}
