/*
 * Presents a ContractLogic as a ContractView: every view query and command, from symbol and
 * description through scaling, totals, actions, source changes and contract selection, is passed
 * unchanged to the delegate built in the constructor. The subscribe and unsubscribe hooks are
 * empty, so lifecycle events leave the delegate untouched.
 */
package subscription;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import control.AppLocale;

import app.contracts.select.ContractSelectedParcelable;

import core.Subscribers;

import logic.ContractLogic;
import logic.ContractSource;
import logic.ContractView;

public class ContractSubscription extends ActivityBaseHolder implements ContractView {
    /**
     * Created once and never replaced; setSource changes the source inside this same delegate.
     */
    public final ContractLogic delegate;

    public ContractSubscription(final BaseSubscription.SubscriptionKey key, final ContractSource source) {
        super(key);
        Subscribers.register(this);
        // The logic receives this object as its view together with the given source; the delegate
        // is still null while Subscribers.register runs above.
        delegate = new ContractLogic(this, source);
    }

    @Override
    public String getSymbol() {
        return delegate.getSymbol();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public void select(final int index) {
        delegate.select(index);
    }

    @Override
    public void setValues(final String spread, final String qty, final String quote) {
        delegate.setValues(spread, qty, quote);
    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onUnsubscribe() {

    }

    public double scale(final double value) {
        return delegate.scale(value);
    }

    public int count() {
        return delegate.count();
    }

    public AppLocale getAppLocale() {
        return delegate.getAppLocale();
    }

    public boolean isReady() {
        return delegate.isReady();
    }

    public double total() {
        return delegate.total();
    }

    @Override
    public void handleAction(String action) {
        delegate.handleAction(action);
    }

    public void setSource(ContractSource source) {
        delegate.setSource(source);
    }

    @Override
    public void onContractSelected(final ContractSelectedParcelable data) {
        delegate.onContractSelected(data);
    }
}
