/*
 * Ties an alerts screen to a BaseLogic instance: subscribe and unsubscribe are forwarded to the
 * logic and logged, detaching releases the logic before the base detach runs, and bind and unbind
 * cast the target to AlertsListFragment to attach or drop its table.
 */
package subscription;

import zenralio.activity.alerts.AlertsListFragment;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import core.Subscribers;

import utils.Logger;

import logic.BaseLogic;
import logic.Listener;
import logic.SubscriptionManager;

public class AlertsSubscription extends SubscriptionBase implements SubscriptionManager {
    public BaseLogic logic;

    public AlertsSubscription(final BaseLogic logic, final BaseSubscription.SubscriptionKey key) {
        super(key);
        // Registration runs before the logic field is assigned, so logic is still null while
        // register executes.
        Subscribers.register(this);
        this.logic = logic;
    }

    @Override
    public void onUnsubscribe() {
        logic.unsubscribe();
        Logger.log("Alerts unsubscribed", true);
    }

    @Override
    public void onSubscribe() {
        logic.subscribe();
        Logger.log("Alerts subscribed", true);
    }

    @Override
    public void onDetach(final BaseActivityCallbacks target) {
        logic.release();
        super.onDetach(target);
    }

    @Override
    public Listener createListener(ActivityBaseHolder target) {
        return new Listener(target);
    }

    public BaseLogic getLogic() {
        return logic;
    }

    @Override
    public void onUnbind(final BaseActivityCallbacks target) {
        // The cast throws ClassCastException for any other target type; onBind has the same
        // requirement.
        AlertsListFragment act = (AlertsListFragment) target;
        act.unbindTable();
    }

    @Override
    public void onBind(final BaseActivityCallbacks target) {
        AlertsListFragment act = (AlertsListFragment) target;
        act.bindTable();
    }
}
