/*
 * Base holder that builds its Listener exactly once, through the abstract createListener hook, and
 * routes subscription, registry and dialog-host lookups and update calls to it.
 */
package subscription;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import logic.Listener;

public abstract class SubscriptionBase extends ActivityBaseHolder {
    public final Listener listener;
    public SubscriptionBase(final BaseSubscription.SubscriptionKey key) {
        this(key, true);
    }
    public SubscriptionBase(final BaseSubscription.SubscriptionKey key, final boolean register) {
        super(key, register);
        // createListener runs inside the constructor chain, so a subclass's own fields are still
        // unset when it is called and must not be used there.
        listener = createListener(this);
    }

    public void subscribe(final Long key, final boolean register, final boolean keepAlive) {
        listener.subscribe(key, register, keepAlive);
    }

    public Listener.Registry getRegistry() {
        return listener.getRegistry();
    }

    public ActivityBaseHolder.MessageDialogHost getMessageDialogHost() {
        return listener.getMessageDialogHost();
    }

    public abstract Listener createListener(final ActivityBaseHolder target);

    public Listener getListener() {
        return listener;
    }

    public void update(final String action) {
        // Sends null as the second argument.
        listener.update(action, null);
    }
}
