/*
 * Close-currencies screen that adds an account chooser and two optional date rows, a manual order
 * time and a manual cancel time, to the base currency list. Each row's DateEditor is restored from
 * saved state or seeded from the default account, filled from a newly chosen account where still
 * empty, and saved again on state save. The continue button opens a bottom sheet with the selected
 * currency codes, the order origin from the arguments and both time values. A config menu entry
 * opens the related FAQ.
 */
package zenralio.activity.converter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;

import app.orders.ui.DateEditor;

import currency.CurrencyItem;

import zenralio.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.activity.orders.OrderEntryMode;
import zenralio.shared.activity.orders.OrderTimeOptions;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;

import control.AppConfig;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

import strings.StringUtils;

import account.Account;

public class CloseCurrenciesFragment extends BaseCloseCurrenciesFragment<CloseCurrenciesActivity> implements OrderEntryMode, ConfigMenuItems {

    private View m_manualOrderTimeView;

    private DateEditor m_orderTimeControl;
    private DateEditor m_orderCancelTimeControl;

    private View m_manualOrderCancelTimeView;
    private View m_bottomPanelShadow;

    private static final String ORDER_TIME_EXTRA = "zenralio.close.currencies.order.time.extra";
    private static final String ORDER_CANCEL_TIME_EXTRA = "zenralio.close.currencies.order.cancel.time.extra";

    /**
     * Decided by the app's default account, not by the account chosen on screen.
     */
    @Override
    public boolean isManualOrderTimeSupported() {
        return Account.supportsManualOrderTime(AppConfig.getInstance().getDefaultAccount());
    }

    @Override
    public int contentResId() {
        return R.layout.close_currencies;
    }

    @Override
    public void initSpecialUi(View v, Bundle savedInstanceState) {
        // The continue button is registered first so the base fragment can wire its click listener
        // after this method returns.
        continueButton(v.findViewById(R.id.converter_btn));
        m_bottomPanelShadow = v.findViewById(R.id.bottom_panel_shadow);
        ConverterFragment.setCommissionCostsText(v.findViewById(R.id.commission_costs), m_bottomPanelShadow, BaseUIUtil.getColorFromView(v, R.attr.colorAccent), AndroidResources.getString(R.string.CREATE_ORDERS_TO_ESTIMATE));
        setupManualOrderTimeRow(v, savedInstanceState);
        setupManualOrderCancelTimeRow(v, savedInstanceState);
        initAccountChooser(v, false);
    }

    /**
     * A saved non-empty value wins over the default account's allocation, so user input survives
     * recreation.
     */
    private void setupManualOrderTimeRow(View v, Bundle savedInstanceState) {
        m_manualOrderTimeView = v.findViewById(R.id.cap_order_time);
        ((TextView) m_manualOrderTimeView.findViewById(R.id.cap_row_label)).setText(R.string.MANUAL_ORDER_TIME);
        final String restoredTimeValue = savedInstanceState != null ? savedInstanceState.getString(ORDER_TIME_EXTRA) : null;
        m_orderTimeControl = new DateEditor(this, activity(), m_manualOrderTimeView, OrderTimeOptions.Type.DEFAULT);

        if (StringUtils.isNotEmpty(restoredTimeValue)) {
            m_orderTimeControl.applyInput(restoredTimeValue);
        } else {
            m_orderTimeControl.applyAllocation(AppConfig.getInstance().getDefaultAccount());
        }
    }

    /**
     * Works like the order-time row, plus an info icon that opens a hint dialog about the cancel
     * time.
     */
    private void setupManualOrderCancelTimeRow(View v, Bundle savedInstanceState) {
        m_manualOrderCancelTimeView = v.findViewById(R.id.cap_order_cancel_time);
        ((TextView) m_manualOrderCancelTimeView.findViewById(R.id.cap_row_label)).setText(R.string.MANUAL_CANCEL_TIME);
        final View hintView = m_manualOrderCancelTimeView.findViewById(R.id.cap_item_info);
        hintView.setVisibility(View.VISIBLE);
        hintView.setOnClickListener(b -> BaseUIUtil.createDialogWithResId(activity(), R.string.CAP_ORDER_CANCEL_TIME_HINT, null).show());
        final String restoredTimeValue = savedInstanceState != null ? savedInstanceState.getString(ORDER_CANCEL_TIME_EXTRA) : null;
        m_orderCancelTimeControl = new DateEditor(this, activity(), m_manualOrderCancelTimeView, OrderTimeOptions.Type.DEFAULT);

        if (StringUtils.isNotEmpty(restoredTimeValue)) {
            m_orderCancelTimeControl.applyInput(restoredTimeValue);
        } else {
            m_orderCancelTimeControl.applyAllocation(AppConfig.getInstance().getDefaultAccount());
        }
    }


    /**
     * Fills each editor from the new account only where it is still empty. Skipped until both
     * editors exist.
     */
    @Override
    public void callbackAccountChanged(Account account) {
        if (m_orderTimeControl != null && m_orderCancelTimeControl != null) {
            m_orderTimeControl.setAllocationIfEmpty(account);
            m_orderCancelTimeControl.setAllocationIfEmpty(account);
        }
    }

    @Override
    public boolean isNewOrder() {
        return true;
    }

    /**
     * Runs the base update first. It then shows the time rows only when an included non-base
     * currency exists and the default account supports manual time.
     */
    @Override
    public void refreshViewsVisibility() {
        super.refreshViewsVisibility();
        // The row views stay null until initSpecialUi runs, so earlier calls stop here.
        if (m_manualOrderTimeView == null || m_manualOrderCancelTimeView == null) return;
        if (hasNonBaseCurrencies(getSubscription().getCurrencies())) {
            BaseUIUtil.setVisibleOrGone(m_manualOrderTimeView, isManualOrderTimeSupported());
            BaseUIUtil.setVisibleOrGone(m_manualOrderCancelTimeView, isManualOrderTimeSupported());
            // The shadow is only made visible in this branch.
            if (isManualOrderTimeSupported()) {
                m_bottomPanelShadow.setVisibility(View.VISIBLE);
            }
        } else {
            m_manualOrderTimeView.setVisibility(View.GONE);
            m_manualOrderCancelTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_orderTimeControl != null) m_orderTimeControl.release();
        if (m_orderCancelTimeControl != null) m_orderCancelTimeControl.release();
    }

    /**
     * Values are stored only when both editors exist, under the keys that the setup methods read
     * back.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle state) {
        super.onSaveInstanceGuarded(state);
        if (m_orderTimeControl != null && m_orderCancelTimeControl != null) {
            state.putString(ORDER_TIME_EXTRA, m_orderTimeControl.getSavedValue());
            state.putString(ORDER_CANCEL_TIME_EXTRA, m_orderCancelTimeControl.getSavedValue());
        }
    }

    /**
     * Nothing opens without a selection. Codes are joined with a trailing comma, so items with
     * codes A and B give "A,B,".
     */
    @Override
    public void openCloseCurrencyBottomSheet() {
        final StringBuilder contractIdsBuilder = new StringBuilder();
        final List<CurrencyItem> items = getSubscription().getAccounts();
        if (Logger.isEmptyList(items)) {
            Logger.warn("Trying to open Close Currency bottom sheet w/o selection...");
            return;
        }
        for (CurrencyItem item : items) {
            contractIdsBuilder.append(item.getCode());
            contractIdsBuilder.append(",");
        }


        // The origin is the extra that CloseCurrenciesActivity put on its intent and passed on as
        // the fragment's arguments.
        BaseCloseCurrencyBottomSheetFragment.openCloseCurrencyBottomSheet(activity(), getChildFragmentManager(), contractIdsBuilder.toString(), getArguments().getString("zenralio.act.contractdetails.orderOrigin"), m_orderTimeControl.getTimeMillisValue(), m_orderCancelTimeControl.getTimeMillisValue());
    }

    /**
     * Returns one ACTION entry, which opens the close-currencies FAQ page with its header text.
     */
    @Override
    public List<PageConfigContext> configItemsList() {
        final List<PageConfigContext> items = new ArrayList<>();
        items.add(new PageConfigContext(
                R.string.FAQ,
                PageConfigContext.PageConfigType.ACTION,
                () -> FaqLinkUtils.openFaqInActivity("all_close_nominal_fx", AndroidResources.getString(R.string.CLOSE_CURRENCIES_FAQ_HEADER), false),
                null,
                "FAQ",
                R.drawable.ic_help
        ));
        return items;
    }
}
