/*
 * Ties a push list model to a bindable holder. Construction registers the holder with
 * SubscriptionManager, subscribe and unsubscribe pass through to the model, and binding attaches
 * or detaches the fragment's table.
 */
package app.push.tws;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.ibpush.TwsPushFragment;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import push.PushListModel;

import app.bridge.SubscriptionManager;

import utils.Logger;

public class TwsPushListSubscription extends ActivityBaseHolder {

	public final PushListModel model = new PushListModel();

	public TwsPushListSubscription(final BaseSubscription.SubscriptionKey key) {
		super(key);
		SubscriptionManager.register(this);
	}

	@Override
	public void onUnbind(final BaseActivityCallbacks activityCallbacks) {
		// The callbacks must be a TwsPushFragment, or the cast fails. The superclass unbinds
		// before the table is detached, and onBind likewise binds through the superclass first.
		super.onUnbind(activityCallbacks);
		((TwsPushFragment) activityCallbacks).unbindTable();
	}

	@Override
	public void onBind(BaseActivityCallbacks activityCallbacks) {
		super.onBind(activityCallbacks);
		((TwsPushFragment) activityCallbacks).bindTable();
	}

	@Override
	public void onSubscribe() {
		// Each subscribe and unsubscribe is forwarded to the one model created with this holder,
		// then logged.
		model.subscribe();
		Logger.log("TwsPushListSubscription subscribed", true);
	}

	@Override
	public void onUnsubscribe() {
		model.unsubscribe();
		Logger.log("TwsPushListSubscription un-subscribed", true);
	}

	public PushListModel getModel() {
		return model;
	}
}
