/*
 * Keeps the currency converter's state while its fragment comes and goes, and pushes that state
 * into whichever ConverterFragment is attached. Between onStart and onStop an account listener is
 * registered; an account change goes straight to an attached fragment, or is recorded in
 * accountChangePending and applied at the next onFragmentAttached. On attach the subscription
 * takes the fragment's chart, currency and data listeners, replays the currency lists it already
 * holds, then either applies the pending account change or restores the last order preview. Impact
 * results reach the fragment only while it is added and the subscription is active, and impact
 * errors are shown as a toast.
 */
package zenralio.activity.converter;

import android.widget.Toast;

import account.Account;
import account.AccountSelectionListener;

import bb.ChartData;
import bb.Currency;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;

import control.AppConfig;

import app.android.ServiceLocator;

import app.resources.AndroidResources;

import ic.OrderPreviewRequest;

import currency.CurrencyPair;

import utils.Logger;

import strings.StringUtils;

public class ConverterSubscription extends ClickIgnoreWhilePendingListener {
    /**
     * set when an account change happens before attaching the fragment, and the account is updated
     * when attached
     */
    public boolean accountChangePending;
    /**
     * Base currency pair of this subscription
     */
    public CurrencyPair currencyPair;
    /**
     * Taken from the fragment in onFragmentAttached; while it is null, subscribeChart and
     * unsubscribeChart only log.
     */
    public ChartListener chartListener;
    /**
     * an account has changed.
     * The initial account has been set.
     */
    public AccountSelectionListener accountListener = new AccountSelectionListener() {

        @Override
        public void accountSelected(Account item) {
            // A null fragment means there is nothing to update now, so the change is kept in
            // accountChangePending and onFragmentAttached applies it with the then-current
            // account.
            ConverterFragment fragment = getFragment();
            if ( fragment != null ) {
                // it's attached and ready
                fragment.accountChanged( item );
                // reset follows accountChanged so the fragment drops values computed for the
                // previous account.
                fragment.reset();
            } else {
                // account changed before attaching the fragment, schedule
                // it
                accountChangePending = true;
            }
            // notify from the list
            notifyChanged();

        }
    };
    
    public ConverterSubscription(SubscriptionKey key ) {
        super( key );
    }

    @Override
    public void resetSlider() {
        ConverterFragment fragment = getFragment();
        if ( fragment != null ) {
            fragment.resetSlider();
        }
    }

    @Override
    public void onStart() {
        // The listener is added before the superclass starts, and onStop removes it before the
        // superclass stops, so each start is paired with one removal.
        AppConfig.instance().addAccountListener( accountListener );
        super.onStart(); 
    }

    @Override
    public void onStop() {
        AppConfig.instance().removeAccountListener( accountListener );
        super.onStop();
    }

    @Override
    public void refreshSlider() {
        super.refreshSlider();
        // The superclass refresh runs first; the attached fragment's slider, if any, is then
        // reset.
        resetSlider();
    }

    /**
     * @return the currency pair
     */
    public CurrencyPair getCurrencyPair() {
        return this.currencyPair;
    }

    @Override
    public ConverterFragment getFragment() {
        return (ConverterFragment) super.getFragment();
    }

    /**
     * set the currency pair
     */
    public void setCurrencyPair( CurrencyPair pair ) {
        this.currencyPair = pair;
        // The pair is kept here for getCurrencyPair and also handed to the superclass through
        // setPair.
        setPair( pair );
    }

    /**
     * the fragment is attached to the activity
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFragmentAttached( BaseActivityCallbacks callbacks ) {
        super.onFragmentAttached( callbacks );
        ConverterFragment fragment = getFragment();
        if ( fragment != null ) {
            this.chartListener = fragment.chartListener();
            // Each attach replaces the listeners with the new fragment's; clearListeners later
            // sets the to and from listeners back to null.
            this.toListener = fragment.currencyPairListenerForTo();
            this.fromListener = fragment.currencyPairListenerForFrom();
            this.dataListener = fragment.currencyPairDataListener();
            // initialize listeners from previously set currencies
            if ( !fromItems.isEmpty() )
                fromListener.onItemsChanged();
            if ( !toItems.isEmpty() )
                toListener.onItemsChanged();

            OrderPreviewRequest.ImpactData preview = orderPreview;
            // A pending account change takes precedence: the fragment is reset for the current
            // account and the stored preview is not restored.
            if ( accountChangePending ) {
                accountChangePending = false;
                fragment.accountChanged( AppConfig.instance().currentAccount() );
                fragment.reset();
            } else if ( preview != null  && callbacks instanceof ConverterFragment ) {
                // restore calculated UI data
                fragment.showImpactData( preview );
            }
            // Runs on every attach that found a fragment, after the listeners and the account or
            // preview are applied.
            notifyUpdated();
        }
    }

    public void subscribeChart( Currency from, Currency to ) {
        Logger.debug("ConverterSubscription.subscribeChart: from="+from+"; to="+to
                +" selected="+selectedCurrencyPair );
        // The chart shows selectedCurrencyPair; the from and to currencies are only written to the
        // log.
        ChartData data = selectedCurrencyPair;
        if ( chartListener != null )
            chartListener.onChartChanged( data );
    }
    
    /**
     * clear the chart
     *
     */
    public void unsubscribeChart() {
        Logger.debug("ConverterSubscription.unsubscribeChart() selectedCurrencyPair="+selectedCurrencyPair );
        if ( chartListener != null )
            chartListener.onChartChanged( null );
    }
    
    /**
     * notify listeners of change
     * 
     * @param fromChanged if from otherwise to currency has changed
     */
    @Override
    public void updateAmount(boolean fromChanged) {
        // The recalculation always starts from an amount of 1, so fromChanged true calls
        // calculateFrom(1.0) and false calls calculateTo(1.0).
        Double num = Double.valueOf("1");
        if (fromChanged)
            calculateFrom(num);
        else
            calculateTo(num);
    }

    @Override
    public void handleEvent(ActivityBaseHolder.DialogState item) {
        // The slider is reset only when the host is a MessageDialogHost; the superclass handles
        // the event in every case.
        if (getHost() instanceof ActivityBaseHolder.MessageDialogHost) {
            resetSlider();
        }
        super.handleEvent(item);
    }

    @Override
    public void showImpactData( OrderPreviewRequest.ImpactData data ) {
        ConverterFragment fragment = getFragment();
        // If no fragment is attached, it is not added, or the subscription is not active, the data
        // is not shown.
        if ( fragment != null
                && fragment.isAdded()
                && isActive() ) {
            fragment.showImpactData( data );
        }
    } 
    
    @Override
    public void showImpactError( final String message ) {
        // The toast is built inside a posted Runnable; an empty message falls back to the
        // FAILED_TO_GET_IMPACT string.
        post( new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        ServiceLocator.getPlatform().getContext(),
                        StringUtils.isNotEmpty( message ) ? message : AndroidResources.getString( R.string.FAILED_TO_GET_IMPACT ),
                        Toast.LENGTH_LONG ).show();
            }
        } );
    }

    @Override
    public void clearImpactData() {
        // The superclass clears its own impact state first, then the attached fragment clears its
        // view.
        super.clearImpactData();
        ConverterFragment fragment = getFragment();
        if ( fragment != null ) {
            fragment.clearImpactData();
        }
    }

    @Override
    public void clearListeners( BaseActivityCallbacks callbacks ) {
        super.clearListeners( callbacks );
        // Only the to and from listeners are cleared here; chartListener and dataListener stay set
        // until the next attach replaces them.
        this.toListener = null;
        this.fromListener = null;
    }
    
    /**
     * 
     * notified when the chart data of the selected currency pair changes
     */
    public static interface ChartListener {
        /**
         * 
         * @param item chart data that has changed
         */
        void onChartChanged(final ChartData item);
    }
}
