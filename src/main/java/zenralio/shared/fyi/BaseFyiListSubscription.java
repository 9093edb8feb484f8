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

    public abstract void subscribeFeed();

    public abstract void unsubscribeFeed();

    /** The subscription may run (a session is there). */
    public boolean isSubscriptionAvailable() {
        return true;
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        if (isSubscriptionAvailable()) {
            subscribeFeed();
        }
    }

    @Override
    public void onUnsubscribe() {
        unsubscribeFeed();
        super.onUnsubscribe();
    }
}
