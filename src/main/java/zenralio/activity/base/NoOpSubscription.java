/*
 * A BaseSubscription whose subscribe, unsubscribe, attach and detach hooks all do nothing; it only
 * carries its key and the true flag passed to the base constructor.
 */
package zenralio.activity.base;

import android.app.Activity;

import zenralio.shared.activity.base.BaseSubscription;

/** Subscription that does nothing. */
public class NoOpSubscription extends BaseSubscription {
    public NoOpSubscription(BaseSubscription.SubscriptionKey key) {
        super(key, true);
    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onActivityDetached(Activity activity) {

    }

    @Override
    public void onUnsubscribe() {

    }

    @Override
    public void onActivityAttached(Activity activity) {

    }
}
