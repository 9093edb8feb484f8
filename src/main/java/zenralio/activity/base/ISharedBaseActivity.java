package zenralio.activity.base;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * An activity screen whose subscription key its child screens build on.
 */
public interface ISharedBaseActivity {
    BaseSubscription.SubscriptionKey createSubscriptionKey();
}
