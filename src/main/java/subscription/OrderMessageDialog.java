/*
 * Base for order-message dialogs: the listener built by the subclass is cast once to
 * OrderMessageListener and kept as delegate, and message queries, flags, text, plugin, key id,
 * reset and submission all go straight to it. Subscribe and unsubscribe map to the delegate's own
 * methods, and the dialog always reports itself as not persistent.
 */
package subscription;

import zenralio.shared.activity.base.BaseSubscription;

import java.util.List;

import logic.MessagePlugin;
import logic.OrderMessageListener;
import logic.OrderMessageView;

import model.OrderMessage;

public abstract class OrderMessageDialog extends SubscriptionBase implements OrderMessageView {
    public OrderMessageListener delegate;

    public OrderMessageDialog(final BaseSubscription.SubscriptionKey key) {
        // The single-argument form always registers.
        this(key, true);
    }

    public OrderMessageDialog(final BaseSubscription.SubscriptionKey key, final boolean register) {
        super(key, register);
        // getListener returns what the subclass's createListener built during super, so that hook
        // must return an OrderMessageListener or this cast throws ClassCastException.
        delegate = (OrderMessageListener) getListener();
    }

    @Override
    public OrderMessage getCurrentMessage() {
        return delegate.getCurrentMessage();
    }

    @Override
    public List getMessageList() {
        return delegate.getMessageList();
    }

    @Override
    public OrderMessage getLastMessage() {
        return delegate.getLastMessage();
    }

    @Override
    public void onSubscribe() {
        delegate.subscribe();
    }

    @Override
    public void onUnsubscribe() {
        delegate.unsubscribe();
    }

    public void setKeyId(Long value) {
        delegate.setKeyId(value);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean[] getFlags() {
        return delegate.getFlags();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    public void setText(final String text) {
        delegate.setText(text);
    }

    @Override
    public void setPlugin(final MessagePlugin plugin) {
        delegate.setPlugin(plugin);
    }

    /**
     * All five arguments pass through unchanged, including the boxed ischeck, which may be null.
     */
    public void submit(final boolean messageConfirmation, final OrderMessage plugin, final boolean confirmationReset, Boolean ischeck, final Runnable callback) {
        delegate.submit(messageConfirmation, plugin, confirmationReset, ischeck, callback);
    }

}
