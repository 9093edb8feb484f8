package lists;

import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The subscription of a list screen: it lives under its key while its host shows it.
 */
public class BaseListSubscription extends ActivityBaseHolder {
    public final ListHost host;

    public BaseListSubscription(ListHost host, SubscriptionKey key) {
        super(key);
        this.host = host;
    }
}
