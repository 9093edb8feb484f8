/*
 * Lists currencies from a CloseCurrenciesSubscription in a RecyclerView and lets the user select
 * items before continuing to a close-currency bottom sheet. The subscription reports data and
 * loading changes through m_callback, which hops to the UI thread to refill the adapter and to
 * switch between the list and an empty-state text. Selections flow the other way, from the adapter
 * listener into the subscription. Subclasses supply the layout, extra controls (including the
 * continue button, via initSpecialUi), account-change handling and the bottom sheet itself.
 */
package zenralio.activity.converter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AndroidResources;

import currency.CurrencyItem;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.TableItemDecoration;

import account.Account;

import java.util.List;

import org.json.JSONException;

import adapters.CloseCurrenciesAdapter;

import utils.PrivacyModeSnackbar;

public abstract class BaseCloseCurrenciesFragment<T extends BaseCloseCurrenciesActivity> extends BaseFragment<CloseCurrenciesSubscription> {

    private RecyclerView m_recyclerView;

    private CloseCurrenciesAdapter m_adapter;

    private Button m_continueButton;

    /**
     * Has three states: null before any loading report, false while loading, and true once loading
     * has finished. It picks the empty-state text and survives recreation through DATA_ARRIVED.
     */
    private Boolean m_dataArrived = null;

    private TextView m_emptyView;

    private static final String DATA_ARRIVED = "zenralio.close.currencies.data.arrived";

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        new PrivacyModeSnackbar().showOnFragment(this, view.findViewById(R.id.recycler));
    }

    public abstract void initSpecialUi(View v, Bundle savedInstanceState);

    /**
     * Returns the host activity cast unchecked to T, or null when the fragment has no activity.
     */
    @SuppressWarnings("unused")
    public
    T activity() {
        //noinspection unchecked
        return (T) getActivity();
    }

    /**
     * Only a known state is saved. A null value leaves the key absent, so a restore keeps null.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle state) {
        final Boolean dataArrived = m_dataArrived;
        if (dataArrived != null) {
            state.putBoolean(DATA_ARRIVED, dataArrived);
        }
    }

    /**
     * Final, so subclasses cannot drop the listener. Each BaseCloseCurrencyBottomSheetFragment
     * attached to the child manager gets the subscription as its delegate, with locateSubscription
     * as the fallback when none is set. If neither yields one, the sheet is left without a
     * delegate.
     */
    @Override
    public final void onCreateGuarded(Bundle savedInstanceState) {
        getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof BaseCloseCurrencyBottomSheetFragment) {
                    BaseSubscription sub = getSubscription();
                    if (sub == null) sub = locateSubscription();
                    if (sub != null) {
                        ((BaseCloseCurrencyBottomSheetFragment) fragment).attachAsDelegateToParent(sub);
                    }
                }
            }
        });
    }


    /**
     * Each notification is posted to the UI thread through runOnUiThread and is dropped when the
     * fragment has no activity.
     */
    private final CloseCurrenciesSubscription.CloseCurrenciesCallback m_callback = new CloseCurrenciesSubscription.CloseCurrenciesCallback() {

        @Override
        public void onDataReady() {
            final Activity activity = activity();
            if (activity != null) {
                activity.runOnUiThread(this::refreshAdapterState);
            }
        }

        @Override
        public void onAccountSelected(Account account) {
            callbackAccountChanged(account);
        }

        // Reloads the items and the selection from the subscription. It then enables continue only
        // if the adapter holds at least one item; a null or empty list disables it.
        public final void refreshAdapterState() {
            final CloseCurrenciesSubscription sub = getSubscription();
            m_adapter.setItems(sub.getCurrencies());
            m_adapter.setSelectedItems(sub.getAccounts());

            List<CurrencyItem> currencyItems = m_adapter.getItems();
            if ( m_continueButton != null ) {
                m_continueButton.setEnabled(currencyItems != null && !currencyItems.isEmpty());
            }
        }

        // Loading true stores false and loading false stores true, then the list or the empty
        // state is redrawn.
        public final void onLoadingChanged(boolean isLoading) {
            m_dataArrived = !isLoading;
            refreshViewsVisibility();
        }

        @Override
        public void setLoading(boolean isLoading) {
            final Activity activity = activity();
            if (activity != null) {
                activity.runOnUiThread(() -> onLoadingChanged(isLoading));
            }
        }
    };

    /**
     * Shows the list when any included non-base currency exists and the empty text otherwise. It
     * does nothing until both views are bound.
     */
    public void refreshViewsVisibility() {
        if (m_emptyView == null || m_recyclerView == null) return;

        final List<CurrencyItem> currencies = getOrCreateSubscription().getCurrencies();

        if (hasNonBaseCurrencies(currencies)) {
            m_emptyView.setVisibility(View.GONE);
            m_recyclerView.setVisibility(View.VISIBLE);
        } else {
            m_emptyView.setVisibility(View.VISIBLE);
            m_recyclerView.setVisibility(View.GONE);

            // Example: null shows an empty string, false shows LOADING and true shows
            // NO_NON_BASE_CURRENCIES.
            m_emptyView.setText(m_dataArrived == null ? "" : AndroidResources.getString(m_dataArrived ? R.string.NO_NON_BASE_CURRENCIES : R.string.LOADING));
        }
    }

    /**
     * Stops at the first item that is both included and not the base currency. An empty list, or
     * one holding only base or excluded items, gives false.
     */
    public boolean hasNonBaseCurrencies(List<CurrencyItem> currencies) {

        for (CurrencyItem ci : currencies) {
            if (ci.isIncluded() && !ci.isBaseCurrency()) {
                return true;
            }
        }

        return false;
    }

    public CloseCurrenciesSubscription.CloseCurrenciesCallback dataCallback() {
        return m_callback;
    }

    public CloseCurrenciesAdapter adapter() {
        return m_adapter;
    }

    /**
     * Must be called from initSpecialUi for the button to get a click listener, because
     * onCreateViewGuarded wires the button right after that call returns.
     */
    public void continueButton(Button continueButton) {
        this.m_continueButton = continueButton;
    }

    public abstract int contentResId();

    public abstract void callbackAccountChanged(Account account);

    public abstract void openCloseCurrencyBottomSheet();

    /**
     * Releases the adapter made in onCreateViewGuarded. The adapter is null if the view was never
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( m_adapter != null ) m_adapter.release();
    }

    /**
     * Order matters here. Saved state is restored and the subscription created before any
     * getSubscription call. The views are bound and the adapter built before initSpecialUi and
     * refreshViewsVisibility run.
     */
    @Override
    public final View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(contentResId(), container, false);

        if (savedInstanceState != null && savedInstanceState.containsKey(DATA_ARRIVED)) {
            m_dataArrived = savedInstanceState.getBoolean(DATA_ARRIVED);
        }

        getOrCreateSubscription();

        //region COLLECTIONS
        m_recyclerView = v.findViewById(R.id.recycler);
        m_emptyView = v.findViewById(R.id.empty_text);
        m_adapter = new CloseCurrenciesAdapter(activity());
        m_recyclerView.setAdapter(m_adapter);
        m_recyclerView.addItemDecoration(new TableItemDecoration(getContext()));
        // A null animator turns off item animations, so adapter updates redraw without animating.
        m_recyclerView.setItemAnimator(null);
        m_adapter.setItems(getSubscription().getCurrencies());
        //endregion

        //region INPUT CONTROLS
        initSpecialUi(v, savedInstanceState);
        //endregion

        //region BUTTONS
        if (m_continueButton != null) {
            m_continueButton.setOnClickListener(b -> openCloseCurrencyBottomSheet());
        }
        //endregion

        refreshViewsVisibility();

        // Set after the initial items are loaded. On each selection change, while the fragment is
        // added and has an activity, it updates the button, stores the adapter's item list in the
        // subscription through setAccounts, and refreshes the adapter.
        m_adapter.setSelectionListener(((convertersAdapter, contractIndexes, contractIDs) -> {
            final T activity = activity();

            if (isAdded() && activity != null) {
                final List<CurrencyItem> currencyItems = m_adapter.getItems();
                if ( m_continueButton != null ) {
                    m_continueButton.setEnabled(currencyItems != null && !currencyItems.isEmpty());
                }
                final CloseCurrenciesSubscription subscription = getSubscription();
                subscription.setAccounts(currencyItems);
                m_adapter.refresh();
            }
        }));

        // Applies the subscription's stored accounts as the adapter's selection when the view is
        // built.
        m_adapter.setSelectedItems(getSubscription().getAccounts());

        List<CurrencyItem> currencyItems = m_adapter.getItems();
        if ( m_continueButton != null ) {
            m_continueButton.setEnabled(currencyItems != null && !currencyItems.isEmpty());
        }
        return v;
    }

    @Override
    public CloseCurrenciesSubscription createSubscription(BaseSubscription.SubscriptionKey subKey, Object... args) {
        return new CloseCurrenciesSubscription(subKey);
    }
}
