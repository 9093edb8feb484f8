package zenralio.shared.fyi;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * A subscription that holds the FYI table and its feed: subscribeFeed asks for the notifications,
 * unsubscribeFeed stops following them.
 */
public abstract class BaseFyiListSubscription extends FyiSubscriptionActivityBase {

    public BaseFyiListSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public abstract void subscribeFeed();

    @Override
    public abstract void unsubscribeFeed();
}
