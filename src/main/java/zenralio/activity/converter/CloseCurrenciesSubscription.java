package zenralio.activity.converter;

import account.Account;
import account.AccountSelectionListener;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import bb.OrderMessageDialog;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.BaseSubscription;

import control.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.Logger;

/**
 * an object to get currencies from {@link OrderMessageDialog} which could be accessed
 * by sub classes.
 */
public class CloseCurrenciesSubscription extends BaseSubscription {
    /**
     * an account has changed.
     * The initial account has been set.
     */
    public final AccountSelectionListener accountListener = new AccountSelectionListener() {
        @Override
        public void accountSelected(Account item) {
            // The account list belongs to the previous account, so it is dropped; getAccounts
            // returns null until setAccounts is called again.
            accounts = null;
            if ( callback != null ) {
                callback.onAccountSelected( item );
            }
            // Listeners are notified even when no callback is attached.
            notifyChanged();
        }
    };
    public CloseCurrenciesCallback callback;
    public List currencies = new ArrayList();;
    public List accounts;

    public CloseCurrenciesSubscription(SubscriptionKey key) {
        super( key, true);
    }

    @Override
    public void onActivityAttached(final Activity activity) {
        // The activity must be a BaseCloseCurrenciesActivity, or this cast throws
        // ClassCastException.
        onAttachActivity((BaseCloseCurrenciesActivity) activity );
    }

    public void onAttachActivity(BaseCloseCurrenciesActivity activity) {
    }

    @Override
    public void onUnbind(final BaseActivityCallbacks callbacks) {
        callback = null;
    }

    /**
     * bind the activity
     */
    @Override
    public void bindActivity(final Activity activity) {
        onBindActivity((BaseCloseCurrenciesActivity) activity );
    }

    public void onBindActivity(BaseCloseCurrenciesActivity activity) {

    }

    /**
     * The attached fragment must be a BaseCloseCurrenciesFragment. If the currencies arrived while
     * no callback was set, onDataReady was never sent, so it is sent here.
     */
    @Override
    public void onFragmentAttached( BaseActivityCallbacks callbacks) {
        // the fragment provides the callback.
        callback = ((BaseCloseCurrenciesFragment)callbacks.getFragment()).dataCallback();
        // if data is already ready
        if ( isDataReady() ) {
            // notify the fragment
            callback.onDataReady();
        }
    }

    @Override
    public void onDetachFragment( BaseActivityCallbacks callbacks) {
        // The account list is dropped only when the fragment is removed; the detach at each pause
        // keeps it, so the view that attaches again, or is recreated, reapplies it.
        if ( callbacks.getFragment().isRemoving() ) accounts = null;
        super.onDetachFragment( callbacks );
    }

    @Override
    public void onStart() {
        // changing account
        AppConfig.instance().addAccountListener(accountListener);
        Account account = AppConfig.instance().currentAccount();
        BaseActivityCallbacks callbacks = getFragment();
        // if already attached
        if ( callbacks != null ) {
            Fragment fragment = callbacks.getFragment();
            if ( fragment instanceof BaseCloseCurrenciesFragment) {
                ((BaseCloseCurrenciesFragment) fragment).refreshViewsVisibility();
            }
        }
        // Currencies are requested only for an account that exists and is ready; otherwise the
        // list keeps its earlier contents, which is empty at first.
        if ( account != null && account.isReady() ) {
            // use the retrieved account
            setAccount(account);
            // create a class to catch the response of this request
            // indicate loading start
            if ( callback != null )
                callback.setLoading( true );
            // The callback is registered on the shared OrderMessageDialog instance, and onStop
            // unregisters it.
            OrderMessageDialog.INSTANCE.register( new OrderMessageDialog.OrderMessageCallback() {
                
                @Override
                public void onError(String errorMessage) {
                    Logger.warn( "currency data failed to retrieve" );
                    // indicate loading complete
                    if ( callback != null ) {
                        callback.setLoading( false );
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object data) {
                    // The reply must be a Map; only its values are kept as currencies, and its
                    // keys are discarded.
                    handleCurrencies((Map) data);
                }
                
                // The list is replaced with a new copy even with no callback attached, so a
                // fragment attached later still finds it.
                public void handleCurrencies(Map reply) {
                    // keep the retrieved currencies
                    currencies = new ArrayList( reply.values() );
                    // notify the fragment
                    if ( callback != null ) {
                        callback.onDataReady();
                        // indicate loading complete
                        callback.setLoading( false );
                    }
                }
            });
        }
    }

    /**
     * Returns an empty list until the first reply arrives, and is never null unless a caller sets
     * it to null.
     */
    public List getCurrencies() {
        return currencies;
    }

    public List getAccounts() {
        return accounts;
    }

    public void setAccounts(List accounts) {
        this.accounts = accounts;
    }

    /**
     * remove the callbacks
     */
    @Override
    public void onStop() {
        // This undoes both registrations made in onStart.
        AppConfig.instance().removeAccountListener(accountListener);
        OrderMessageDialog.INSTANCE.unregister();
    }

    /**
     *  provides the fragment with currency data
     */
    public static interface CloseCurrenciesCallback {
        /**
         * set indicator loading
         */
        void setLoading( boolean loading );
        /**
         * notify the fragment currencies are available
         */
        void onDataReady();
        /**
         * 
         * @param account is selected
         */
        void onAccountSelected( Account account );

    }
}
