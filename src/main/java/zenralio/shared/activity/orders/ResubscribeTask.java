/*
 * A wait hourglass that posts a ResubscribeAction to the background order thread when shown, so
 * showing it starts its owner's deferred subscribe.
 */
package zenralio.shared.activity.orders;

import zenralio.shared.activity.base.ActivityBaseHolder;

import orders.OrderThreads;

public class ResubscribeTask extends ActivityBaseHolder.WaitHourglass {
    public final OrderSubscriptionLogic2 owner;
    public ResubscribeTask(OrderSubscriptionLogic2 owner, OrderSubscriptionLogic host) {
        host.super();
        this.owner = owner;
    }

    @Override
    public void onShown() {
        OrderThreads.BACKGROUND.post(new ResubscribeAction(this));
    }
}
