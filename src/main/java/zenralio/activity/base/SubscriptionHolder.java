/*
 * Single-method interface exposing a BaseSubscription through getSubscription.
 */
package zenralio.activity.base;

import zenralio.shared.activity.base.BaseSubscription;

public interface SubscriptionHolder {
    BaseSubscription getSubscription();
}
