/*
 * An order-message dialog whose listener is a PlatformRegistry, carrying an optional Runnable that
 * other code stores and reads back through the accessors.
 */
package subscription;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import logic.DisclosureView;
import logic.Listener;
import logic.PlatformRegistry;

public class Disclosure extends OrderMessageDialog implements DisclosureView {
    public Runnable callback;

    public Disclosure(final BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public Listener createListener(final ActivityBaseHolder target) {
        // Runs from the SubscriptionBase constructor, before this subclass's fields are
        // initialised.
        return new PlatformRegistry(target);
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(final Runnable callback) {
        this.callback = callback;
    }

}
