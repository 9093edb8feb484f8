/*
 * ChooserLogic registers a listener with the app's account events while subscribed and on each
 * selection calls onUpdate() and then onChanged(), which subclasses override. The subscribed flag
 * makes subscribe and unsubscribe idempotent, so repeated calls never add the listener twice or
 * remove it when absent.
 */
package account;

import control.AppConfig;

/**
 * Follows account updates for an account chooser: while subscribed (started), each account
 * change calls onUpdate() and onChanged().
 */
public abstract class ChooserLogic {
    public final String name;
    /**
     * One listener instance for this chooser's whole life, so the same object can be removed in
     * unsubscribe().
     */
    private final AccountSelectionListener m_listener = new AccountSelectionListener() {
        @Override
        public void accountSelected(Account account) {
            onUpdate();
            onChanged();
        }
    };
    private boolean m_subscribed;

    public ChooserLogic(String name) {
        this.name = name;
    }

    public void onUpdate() {
    }

    public void onChanged() {
    }

    public void subscribe() {
        // The flag is set before registering, and the guard skips a second registration.
        if (!m_subscribed) {
            m_subscribed = true;
            AppConfig.getInstance().addAccountListener(m_listener);
        }
    }

    public void unsubscribe() {
        if (m_subscribed) {
            m_subscribed = false;
            AppConfig.getInstance().removeAccountListener(m_listener);
        }
    }

    public void start() {
        subscribe();
    }

    public void stop() {
        unsubscribe();
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }
}
