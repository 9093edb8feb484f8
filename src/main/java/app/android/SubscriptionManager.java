/*
 * Declares the registry of live subscriptions keyed by BaseSubscription.SubscriptionKey: create,
 * add, find, remove, unsubscribe and clear manage entries, while typed getters hand out the quote,
 * order and combo subscriptions and the bindings.
 */
package app.android;

import app.contracts.select.BriteZaListener;

import binding.ClientSession;
import binding.ServerSession;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.combo.ComboState;

import zenralio.activity.quotes.QuotesSubscription;

import trading.OrdersSubscription;

public interface SubscriptionManager {

    void unsubscribe(final BaseSubscription.SubscriptionKey key);

    /** The live subscription kept under key, or null. */
    BaseSubscription find(final BaseSubscription.SubscriptionKey key);

    void clear();

    BaseSubscription create(final BaseSubscription.SubscriptionKey subscriptionKey);

    BaseSubscription.SubscriptionKey getActiveSubscription();

    /**
     * add and remove take the subscription itself, whereas find and unsubscribe work by its key.
     */
    void add(BaseSubscription curSubscription);

    QuotesSubscription quotesSubscription();

    void pause();

    OrdersSubscription getOrdersSubscription();

    BriteZaListener getTicker(int field);

    ComboState getComboSubscription();

    ClientSession getPositionsBinding();

    boolean isSubscribed();

    void remove(BaseSubscription subscription);

    ServerSession getQuotesBinding();
}
