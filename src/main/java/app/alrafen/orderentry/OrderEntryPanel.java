/*
 * Order entry panel of one screen, driven by intent extras and a bound OrderEntryScreen
 * subscription. The constructor checks the required extras and loads the record and order rules,
 * then builds the price panel. bindSubscription must run next, because most later methods reach
 * the subscription through requireSubscription, which throws while none is bound. After binding,
 * the panel sets up the account chooser, trade buttons, price display and preview listener.
 * Trade-button clicks resolve an account, then build a TransmitTask for the button's tag. The task
 * runs at once, or is kept in pendingTransmit behind dialog 94 when the clock is out of sync.
 */
package app.alrafen.orderentry;

import account.AllocationDataHolder;
import account.Account;
import account.ChooserLogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import zenralio.activity.contractdetails.PricePanelViewModel;
import zenralio.app.R;
import zenralio.shared.account.ExpandableAllocationDisplayMode;
import zenralio.shared.activity.orders.OrderSubscriptionLogic2;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.ui.component.AccountChoicerHolder;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.ui.component.CenterScrollView;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.PermissionUtil;

import alrafen.OrderScreenView;
import alrafen.OrderTypeHolder;
import alrafen.SectionRow;

import clarification.ClarificationCache;

import app.contracts2.ContractInfo;

import control.AppConfig;
import control.AppLocale;
import control.MktDataAvailability;
import control.Record;
import control.SubscriptionRouter;

import crypto.ContractClarificationOrigin;

import dialogs.OrderDialogs;

import java.util.List;

import keyboard.KeyboardHandler;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import orders.CostReportInfo;
import orders.OrderRulesParcelable;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import q7.ExitStrategyController;

import prompts.MarketDataPrompt;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import strings.StringUtils;

import utils.Logger;

/**
 * Order entry panel of the AlraFen screen.
 * Wraps the host screen and provides utility methods for interacting with it.
 */
public abstract class OrderEntryPanel {
    /**
     * Base set of preview columns. loadPreviewFields builds a new IntFlags from it on each call
     * and merges extra fields into that new object, not into this constant.
     */
    public static final IntFlags defaultFilters = new IntFlags(
            ColumnIds.PREVIEW_FIELD_1, ColumnIds.PREVIEW_FIELD_2, ColumnIds.PREVIEW_FIELD_3,
            ColumnIds.PREVIEW_FIELD_4, ColumnIds.PREVIEW_FIELD_5, ColumnIds.PREVIEW_FIELD_6,
            ColumnIds.PREVIEW_FIELD_7, ColumnIds.PREVIEW_FIELD_8, ColumnIds.PREVIEW_FIELD_9,
            ColumnIds.PREVIEW_FIELD_10, ColumnIds.PREVIEW_FIELD_11, ColumnIds.PREVIEW_FIELD_12,
            ColumnIds.PREVIEW_FIELD_13, ColumnIds.PREVIEW_FIELD_14, ColumnIds.PREVIEW_FIELD_15,
            ColumnIds.PREVIEW_FIELD_16, ColumnIds.PREVIEW_FIELD_17, ColumnIds.PREVIEW_FIELD_18,
            ColumnIds.PREVIEW_FIELD_19, ColumnIds.PREVIEW_FIELD_20, ColumnIds.PREVIEW_FIELD_21,
            ColumnIds.PREVIEW_FIELD_22, ColumnIds.PREVIEW_FIELD_23, ColumnIds.PREVIEW_FIELD_24
    );

    public PricePanel pricePanel;
    public boolean simpleMode = false;
    public boolean altMode;
    public final String toolId; // invariant during the lifetime of class
    public final OrderRulesResponse orderRules;
    public View complexOrderButtons;
    public View simpleOrderButtons;
    public Button costImpactButton;
    /**
     * Null until bindSubscription; requireSubscription throws IllegalStateException while it is
     * null.
     */
    public OrderEntryScreen subscription;

    public final OrderScreenView host;

    public final KeyboardHandler keyboardHandler;
    /**
     * Holds the task of the last clicked trade button, so that onCreateDialog can hand it to the
     * incorrect-time dialog (id 94).
     */
    public Runnable pendingTransmit;

    public final TextView titleView;
    public int buttonColor;

    public char orderSide;
    public final String secType;
    public final String conidExchange; // invariant during the lifetime of class
    public SectionRow priceDisplay;
    public final String basePrice; // invariant during the lifetime of class

    public final ChooserLogic orderLogic;
    public final Record record;

    public abstract OrderTypeHolder getOrderType();
    public boolean isEditable() {
        // Editability follows MktDataAvailability.isIndicativeOnly for the record's local symbol,
        // and createPricePanel uses this result both when building and when updating the panel.
        return MktDataAvailability.isIndicativeOnly(record.getLocalSymbol());
    }
    public abstract void onSubscriptionChanged();
    public abstract void onAfterBind();
    public abstract int getSpinnerItemLayout();
    public abstract void onBeforeTransmit();

    public OrderEntryPanel(OrderScreenView host, Intent data) {
        this.host = host;
        // orderSide falls back to '0' when the extra is missing; setupButtons later uses the blue
        // background only for 'B' and red for any other value.
        orderSide = data.getCharExtra("zenralio.act.contractdetails.orderSide", '0');
        final String conidExchangeTmp = data.getStringExtra("zenralio.activity.conidExchange");
        if (StringUtils.isEmpty(conidExchangeTmp)) {
            throw new IllegalArgumentException("CONID_EXCHANGE is not found in Intent");
        }
        conidExchange = conidExchangeTmp;

        final String basePriceTmp = data.getStringExtra("zenralio.activity.alrafen.basePrice");
        if (StringUtils.isEmpty(basePriceTmp)) {
            throw new IllegalArgumentException("BASE_PRICE is not found in Intent");
        }
        basePrice = basePriceTmp;

        final String toolIdTmp = data.getStringExtra("zenralio.activity.alrafen.toolId");
        if (StringUtils.isEmpty(toolIdTmp)) {
            throw new IllegalArgumentException("Tool ID is not found in Intent");
        }
        toolId = toolIdTmp;

        final String secTypeTmp = data.getStringExtra("zenralio.activity.secType");
        if (StringUtils.isEmpty(secTypeTmp)) {
            throw new IllegalArgumentException("SEC_TYPE is not found in Intent");
        }
        secType = secTypeTmp;

        final View activityRoot = host.getActivity().getWindow().getDecorView();
        // Each layout change also recomputes button visibility, which reads the bound
        // subscription.
        keyboardHandler = new KeyboardHandler(activityRoot, null) {
            @Override
            public void onLayoutChanged() {
                super.onLayoutChanged();
                updateButtonVisibility();
            }
        };

        // The chooser logic exists only when account settings are enabled, and it starts at once.
        // Its change callback rebuilds the account chooser on the UI thread. release() stops it
        // only when it is non-null.
        if (AppConfig.instance().accountSettings().isEnabled()) {
            orderLogic = new ChooserLogic("AlraFenOrderEntryLogic") {
                @Override
                public void onChanged() {
                    BaseTwsPlatform.runOnUi(() -> setupAccountChooser());
                }
            };
            orderLogic.start();
        }
        else orderLogic = null;

        record = AppConfig.instance().getRecord(conidExchange);
        OrderRulesParcelable orp;
        // On Android 13 (TIRAMISU) and later the type-safe getParcelableExtra overload is used;
        // earlier versions fall back to the deprecated untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            orp = data.getParcelableExtra("zenralio.act.order.orderRules", OrderRulesParcelable.class);
        } else {
            @SuppressWarnings("deprecation")
            OrderRulesParcelable tmp = data.getParcelableExtra("zenralio.act.order.orderRules");
            orp = tmp;
        }
        if (orp != null) {
            orderRules = OrderRulesResponse.fromSnapshot(orp);
        } else {
            // keyboardHandler and orderLogic are assigned above this point, so release() can stop
            // them before the constructor fails on missing order rules.
            release();
            throw new IllegalArgumentException("Order rules were not found in intent");
        }
        titleView = host.getTitleView();

        // The price panel is created here, before any subscription is bound, and onOrderUpdated
        // calls createPricePanel again, which reuses the existing panel.
        createPricePanel();
    }

    public AccountChoicerHolder accountChooser = null;

    /**
     * Binds the panel to the given subscription and sets up its views
     */
    public void bindSubscription(OrderEntryScreen subscription) {
        this.subscription = subscription;

        // Both modes come from the persisted order style: simpleMode from isActive() and altMode
        // from isEnabled().
        simpleMode = subscription.getOrderPanelStyle().isActive();
        altMode = subscription.getOrderPanelStyle().isEnabled();

        setupAccountChooser();

        // accountChooser stays null when the chooser is not shown. In that case the subscription
        // gets the app's current account, or Account.DEFAULT when there is none, and only if it
        // has no account yet.
        if (accountChooser == null) {
            final Account acc = AppConfig.instance().getCurrentAccount();
            if (subscription.getAccount() == null) {
                subscription.setAccount(acc != null ? acc : Account.DEFAULT);
            }
        }

        // setupButtons must run before updateButtonVisibility, because that method dereferences
        // the button containers found here.
        setupButtons();
        final View accHolder = (LinearLayout)findView(R.id.view_acc_holder);
        BaseUIUtil.hideKeyboardFromBinder(host.getActivity(), accHolder.getWindowToken());

        setupPriceDisplay();
        attachScrollListener();

        onSubscriptionChanged();

        updateButtonVisibility();
        onAfterBind();
        keyboardHandler.updateAccount(subscription.getAccount());

        // A preview listener is installed only on the first bind, when the subscription has none.
        loadPreviewFields(subscription.getOrderPreviewListener() == null);
    }

    public Dialog onCreateDialog(int id) {
        // The ids here match the showDialog calls in this panel: 91 when the account is restricted
        // and 94 when the clock is out of sync. Any other id yields null.
        switch (id) {
            case 13:
                return requireSubscription().createPreviewDialog();
            case 16:
                return requireSubscription().createErrorDialog();
            case 91:
                return OrderDialogs.createAllocationDialog(host.getActivity(), id);
            case 94:
                // Dialog 94 needs a transmit task to run on confirmation, so no dialog is made
                // while pendingTransmit is null.
                if (pendingTransmit == null) {
                    return null;
                }
                return OrderDialogs.createIncorrectTimeDialog(host.getActivity(), pendingTransmit, null, true, id);
            default:
                return null;
        }
    }

    public final void attachScrollListener() {
        final View scrollPanel = findView(R.id.be_scroll_panel);
        final View mainLayout = findView(R.id.view_top_panel);
        if (host.getActivity() == null) {
            return;
        }

        // The listener is added only on tablets or in portrait orientation; phones in landscape
        // keep the price list height as laid out.
        if (!BaseUIUtil.isTablet(host.getActivity()) &&
                host.getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            return;
        }

        scrollPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the scroll panel is shorter than the main layout, the price list grows by
                // the difference, capped at the minimum row height times SectionRow.ROW_COUNT. For
                // example, with a list height of 300, a main layout of 1000 and a scroll panel of
                // 800, the total is 300 + 200 = 500. The list then takes min(500, cap).
                if(scrollPanel.getHeight() < mainLayout.getHeight()) {
                    final CenterScrollView priceListView = (CenterScrollView) findView(R.id.price_list);
                    final ViewGroup.LayoutParams lp = priceListView.getLayoutParams();
                    final int maxPossibleHeight = AndroidResources.getDimensionPixels(R.dimen.alrafen_price_list_min_height)
                            * SectionRow.ROW_COUNT;
                    final int totalHeight = lp.height + (mainLayout.getHeight() - scrollPanel.getHeight());

                    lp.height = Math.min(totalHeight, maxPossibleHeight);
                    priceListView.recenter();
                }

                // The listener removes itself after its first global layout, so the resize happens
                // at most once per attach.
                scrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void loadPreviewFields(boolean loadAtFirstTime) {
        final IntFlags fieldsToRequest = new IntFlags(defaultFilters);
        final AppSettings settings = UserPersistentStorage.getSettings();
        // Settings may be null, in which case only the default preview fields are requested.
        if (settings != null && settings.isExtendedPreviewEnabled()) {
            fieldsToRequest.merge(SubscriptionRouter.UPDATE_FIELDS);
        }
        // When loadAtFirstTime is false, fields are computed but no listener is set, so an
        // existing listener is kept.
        if (loadAtFirstTime) {
            subscription.setOrderPreviewListener(new ExitStrategyController(host, fieldsToRequest));
        }
    }

    public void updateWatermark() {
        final TextView watermarkView = (TextView) findView(R.id.watermark_text);
        BaseUIUtil.setCompanyName(watermarkView);
    }

    /**
     * Always replaces the preview listener, between the startOrStopSubscriptions(false) and (true) calls on the
     * subscription.
     */
    public void refreshSubscription(boolean update) {
        // The price panel refresh comes first, before the subscription is stopped and restarted.
        pricePanel.refresh(update);
        subscription.startOrStopSubscriptions(false);
        loadPreviewFields(true);
        subscription.startOrStopSubscriptions(true);
    }

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Falls back to the app's current account when the subscription has none. If
            // account.isRestricted() holds, dialog 91 is shown and nothing is transmitted.
            final Account account;
            if (requireSubscription().getAccount() != null) {
                account = requireSubscription().getAccount();
            } else {
                account = AppConfig.instance().getCurrentAccount();
            }

            if (account != null && account.isRestricted()) {
                host.getActivity().showDialog(91);
                return;
            }

            // The tag is the Integer set by setupTradeButton (100 to 104). pendingTransmit is
            // assigned before dialog 94 can be shown, since onCreateDialog reads it.
            pendingTransmit = new TransmitTask((Integer)view.getTag());
            if (!ServiceLocator.getTradingNavigator().isClockOutOfSync()) {
                pendingTransmit.run();
            } else {
                host.getActivity().showDialog(94);
            }
        }
    };

    /**
     * Transmits the order of the clicked button when run.
     */
    public final class TransmitTask implements Runnable {
        public final Integer integerValue;

        public TransmitTask(Integer value) {
            super();
            integerValue = value;
        }

        @Override
        public void run() {
            // A button without a tag transmits nothing.
            if (integerValue != null) {
                host.doTransmit(integerValue);
            }
        }
    }

    public static class PricePanel extends PricePanelViewModel {

        /**
         * Visibility is kept here and applied in updateVisibility, not when the record updates.
         */
        public int labelVisibility = View.GONE;

        public final TextView priceTypeLabel;

        public PricePanel(Activity container, View panelRoot, ContractInfo info, boolean editable) {
            super(container, panelRoot, info, editable);
            priceTypeLabel = panelRoot.findViewById(R.id.priceTypeS);
            BaseUIUtil.setDescriptionByMode(priceTypeLabel, null, "PRICE_TYPE_S");
        }

        @Override
        public void onRecordUpdated(Record record) {
            super.onRecordUpdated(record);
            // Outside snapshot mode, the label shows the record's status text and is visible only
            // for a known status code; in snapshot mode it is always hidden.
            if (!snapshotMode) {
                final int status = BaseUIUtil.getRecordStatusCode(record, record.getConidExch(), false);
                labelVisibility = BaseUIUtil.isKnownStatus(status) ? View.VISIBLE : View.GONE;
                final String statusString = BaseUIUtil.getStatusString(status, false);

                priceTypeLabel.setText(statusString);
            } else {
                labelVisibility = View.GONE;
            }
        }

        @Override
        public void updateClosingPriceAllowed(boolean allowsClosingPrice) {
            super.updateClosingPriceAllowed(allowsClosingPrice);
            // The label acts as a closing-price control only while closing prices are allowed;
            // otherwise its click listener is removed.
            priceTypeLabel.setOnClickListener(allowsClosingPrice ? closingPriceClickListener : null);
        }

        public void resetPriceLabel() {
            if (snapshotMode) {
                // In snapshot mode the snapshot task is scheduled with zero delay; the label text
                // is cleared in both modes.
                scheduler.schedule(0L, snapshotTask);
            }
            priceTypeLabel.setText("");
        }

        @Override
        public void updateVisibility(boolean activity) {
            // The activity argument is ignored; only the stored labelVisibility is applied.
            priceTypeLabel.setVisibility(labelVisibility);
        }
    }

    public void toggleAltMode() {
        altMode = !altMode;
    }

    public void transmit(int multiplier) {
        // The subclass hook runs before the quantity is applied, which uses the current altMode.
        onBeforeTransmit();
        requireSubscription().applyQuantity(multiplier, altMode);
    }

    public final void refreshAccountChooser() {
        // accountChooser must be non-null here; setupAccountChooser calls this only after creating
        // it.
        final AccountChoicerView choicerView = accountChooser.getChoicer();
        final Account beforeRefresh = requireSubscription().getAccount();
        choicerView.updateAdapter();
        if (beforeRefresh != null) {
            // The selection listener is detached while the selection is reset to position 0, so
            // the reset does not push that item into the subscription's account. It is reattached
            // before the previous account is searched for by equals. If that account is not in the
            // refreshed list, position 0 stays selected.
            choicerView.setOnItemSelectedListener(null);
            choicerView.setSelected(false);
            choicerView.setSelection(0, false);
            choicerView.setOnItemSelectedListener(accountSelectionListener);

            final int size = choicerView.getCount();
            for(int pos = 0; pos < size; ++pos) {
                if (choicerView.getItemAtPosition(pos).equals(beforeRefresh)) {
                    choicerView.setSelection(pos);
                    break;
                }
            }
        }
        choicerView.updateAdapterSelection();
    }

    /**
     * Handles the change of an account in the account chooser
     */
    public final AdapterView.OnItemSelectedListener accountSelectionListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final AccountChoicerView choicerView = accountChooser.getChoicer();
            final Object item = choicerView.getItemAtPosition(position);

            // the item is either an account or a name to look up
            final Account account = item instanceof Account
                    ? (Account)item
                    : AllocationDataHolder.findAllocation(item.toString());
            // When the item is neither an Account nor a known allocation name, the subscription's
            // account is left unchanged, but the watermark is still refreshed.
            if (account != null) {
                requireSubscription().setAccount(account);
                choicerView.selectedAccount(account);
                keyboardHandler.updateAccount(account);
            }
            updateWatermark();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public void updateButtonVisibility() {
        // The two containers are always in opposite states: simpleMode hides the simple container
        // and shows the complex one.
        simpleOrderButtons.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        complexOrderButtons.setVisibility(simpleMode ? View.VISIBLE : View.GONE);

        // The cost impact button is shown only when a current rule exists and that rule allows a
        // cost report.
        final boolean costReportEditableMode = requireSubscription().getOrderRules().getCurrentRule() != null
                && requireSubscription().getOrderRules().getCurrentRule().allowsCostReport();
        BaseUIUtil.setVisibleOrGone(costImpactButton, costReportEditableMode);
    }
    public void setupAccountChooser() {
        final OrderRulesResponse rulesResponse = requireSubscription().getOrderRules();
        final List allowedAccounts = rulesResponse.getAllowedValues();
        final CostReportInfo preset = rulesResponse.getCurrentRule();
        final Account presetAccount = preset != null
                ? preset.getAccount()
                : null;

        final AllocationDataHolder dataHolder = AppConfig.instance().getAllocationDataHolder();

        final ExpandableAllocationDisplayMode mode =
                ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT;
        // Nothing happens unless the allocation data holder says the chooser should show for this
        // context and the allowed accounts. The chooser is built on the first call, and later
        // calls only refresh it.
        if (dataHolder.shouldShowChooser(mode, allowedAccounts))
        {
            if (accountChooser == null) {
                accountChooser = AccountChoicerHolder.createWithFlag(
                        host.getActivity(),
                        R.layout.account_chooser_order_entry,
                        false,
                        true,
                        BaseUIUtil.getCachedColor(host.getActivity(), R.attr.secondary_text),
                        true
                );
                final AccountChoicerView choicerView = accountChooser.getChoicer();
                if (choicerView != null) {
                    // allocation type flags shown in the chooser
                    choicerView.showAllocations(216L);
                    choicerView.changeAccount(false);
                    choicerView.respectPrivacyMode(false);
                    Account acc = requireSubscription().getAccount();
                    // Without a subscription account, the choice is left to
                    // OrderSubscriptionLogic2.chooseAccount. It receives the filtered allocations,
                    // the app's current account and the current rule's account, which is null when
                    // there is no current rule.
                    if (acc == null) {
                        acc = OrderSubscriptionLogic2.chooseAccount(
                                AllocationDataHolder.getAllocations(
                                        216L,
                                        rulesResponse.getAllowedValues()
                                ),
                                AppConfig.instance().getCurrentAccount(),
                                presetAccount,
                                false,
                                false,
                                null
                        );
                    }
                    choicerView.selectedAccount(acc);
                    choicerView.allocationDisplayMode(mode);
                    choicerView.allowedAllocIds(allowedAccounts);

                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    final LinearLayout accountLayout = (LinearLayout)findView(R.id.view_acc_holder);

                    accountLayout.addView(accountChooser.getRoot(), params);
                    choicerView.setOnItemSelectedListener(accountSelectionListener);
                    // The first refresh runs after the chooser is attached to the layout and its
                    // listener is set.
                    refreshAccountChooser();
                } else {
                    throw new IllegalStateException("Account chooser view is null");
                }
            }
            else {
                refreshAccountChooser();
            }
        }
    }

    public final void createPricePanel() {
        // The panel is created only once. It gets no ContractInfo and is editable according to
        // isEditable(), and its place-order listener is onPlaceOrderClick.
        if (pricePanel == null) {
            pricePanel = new PricePanel(host.getActivity(),
                    findView(R.id.pricePanel), null, isEditable());
            pricePanel.setOnPlaceOrderListener(this::onPlaceOrderClick);
        }
        // setEditable is only ever called with true, so editability is never turned off here.
        if (isEditable()) {
            pricePanel.setEditable(isEditable());
        }
    }

    public final void onPlaceOrderClick(final View view) {
        // For indicative-only symbols, the price label is reset only when hasTransmitLock returns
        // true. Any other symbol shows the market data prompt for the record.
        if (MktDataAvailability.isIndicativeOnly(getRecord().getLocalSymbol())) {
            if (requireSubscription().hasTransmitLock()) {
                pricePanel.resetPriceLabel();
            }
        } else {
            MarketDataPrompt.show(
                    host.getActivity(),
                    record);
        }
    }

    public final void onCostImpactClick(final View view) {
        requestOrderPreview();
    }

    public void requestOrderPreview() {
        requireSubscription().setPreviewRequested(true);
        // The preview flag is set first. It is cleared again and the cost report is requested only
        // when requestStoragePermissionIfNeeded returns false; otherwise the flag stays set and a
        // warning is logged.
        if (!PermissionUtil.requestStoragePermissionIfNeeded(host.getActivity())) {
            requireSubscription().setPreviewRequested(false);
            requireSubscription().requestCostReportPreview(null);
        } else {
            Logger.warn("BaseOrderEditFragment.requestOrderPreviewWithBrokerEuCostReport: no external storage permission");
        }
    }

    public void release() {
        keyboardHandler.release();
        if (orderLogic != null) {
            orderLogic.stop();
        }
    }

    public View findView(int resId) {
        return host.findViewById(resId);
    }

    /**
     * Returns the current price of the subscription formatted,
     * or the base price if no price is set.
     * If no price is set, the parsed base price is stored first.
     *
     * @return either current price value or value specified as a default price
     */
    public String resolvePrice(AppLocale outFormat) {
        // A negative price value means no price is set, so the parsed base price is stored as the
        // limit price before the value is read again. For example, with a base price of "12.5",
        // the stored value becomes 12.5 and its formatted form is returned. The raw basePrice
        // string is returned only if the value is still negative.
        if (requireSubscription().getPriceValue() < 0) {
            requireSubscription().setLimitPrice(outFormat.parse(basePrice).value());
        }
        return (requireSubscription().getPriceValue() >= 0)
                ? outFormat.format(requireSubscription().getPriceValue()).toString()
                : basePrice;
    }

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public AppLocale getPriceFormat() {
        final AppLocale priceFormat = requireSubscription().getOrderRules().getPriceRules();
        // The format obtained from the order rules is switched to input mode before it is
        // returned.
        priceFormat.setInputMode(true);
        return priceFormat;
    }

    public Record getRecord() {
        return record;
    }

    public boolean isAltMode() {
        return altMode;
    }

    public void onOrderUpdated(final Record record) {
        // All view work is posted to the UI thread, since this can be called from elsewhere.
        // createPricePanel is called first so that pricePanel is non-null.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPricePanel();
                final int recordStatus = BaseUIUtil.getRecordStatusCode(record, record.getConidExch(), false);
                pricePanel.updateRecord(record, recordStatus);
                if (MktDataAvailability.isIndicativeOnly(record.getLocalSymbol())) {
                    requireSubscription().refreshAllocations();
                }

                final String contractDescription = ContractInfo.describeRecord(record);
                if (StringUtils.isNotEmpty(contractDescription)) {
                    // The title is set only when the contract description is non-empty. It is
                    // formed from that description and the conid, with the description styled
                    // through formatPriceSpans at 0.5f.
                    setTitleText(
                            BaseUIUtil.formatPriceSpans(
                                    contractDescription + " " + record.getConid(),
                                    contractDescription,
                                    host.getActivity(), 0.5f), orderSide);
                }

                final String cryptoLabel = record.getCryptoLabel();
                if (StringUtils.isNotEmpty(cryptoLabel)) {
                    // A clarification request is sent only for records with a non-empty crypto
                    // label, and it passes a waiter with no overrides.
                    ClarificationCache.getInstance().requestClarification(
                            cryptoLabel, ContractClarificationOrigin.ORDER, new ClarificationCache.Waiter() {});
                }
            }
        });
    }

    public void refreshSnapshot() {
        if (pricePanel != null) {
            pricePanel.updateSnapshotButton();
        }
    }

    public char getOrderSide() {
        return orderSide;
    }

    public final void setTitleText(CharSequence contractDescription, char orderSide) {
        if (titleView != null) {
            // The side label and a space are put before the description, and the result is wrapped
            // for text direction; a null title view skips this.
            titleView.setText(
                    BaseUIUtil.wrapTextForDirection(TextUtils.concat(BaseUIUtil.getSideLabel(orderSide) + " ", contractDescription)));
        }
    }

    public String getConidExchange() {
        return conidExchange;
    }

    public final OrderEntryScreen requireSubscription() {
        if (subscription != null) {
            return subscription;
        } else {
            throw new IllegalStateException("Subscription is null");
        }
    }

    public String getToolId() {
        return toolId;
    }

    public String getSecType() {
        return secType;
    }

    public void setupPriceDisplay() {
        final OrderRulesResponse orderRules = requireSubscription().getOrderRules();

        final AppLocale priceFormat = orderRules.getPriceRules();
        // resolvePrice can store the base price as the limit price as a side effect. The increment
        // is looked up for the resolved price string, and the SectionRow receives both the raw
        // base price and that resolved string.
        final String baseString = resolvePrice(priceFormat);
        final double increment = priceFormat.toValue(orderRules.getPriceIncrement(baseString)).value();
        priceDisplay = new SectionRow(
                host.getActivity(),
                host.getLayoutInflater(),
                priceFormat,
                basePrice,
                baseString,
                increment,
                host.statusBarColor()
        );
    }

    public boolean isStopOrder() {
        return getOrderType().getType() == OrderTypeToken.STOP;
    }

    public final void setupTradeButton(Button button, String title, Integer tag) {
        button.setText(title);
        button.setTag(tag);
        button.setOnClickListener(buttonClickListener);
        button.setBackgroundColor(buttonColor);
    }

    public final void setupButtons() {
        // Buy side ('B') uses the blue background and any other side the red one. setupTradeButton
        // applies the color, so it must be set before those calls.
        buttonColor = BaseUIUtil.getCachedColor(
                host.getActivity(),
                orderSide == 'B' ? R.attr.buy_blue_background : R.attr.common_red_background);
        final Button butLimit = (Button)findView(R.id.button_trade_limit);
        final Button butStop = (Button)findView(R.id.button_trade_stop);
        final Button butTarget =(Button)findView(R.id.button_trade_w_target);
        final Button butBracket =(Button)findView(R.id.button_trade_w_bracket);
        final Button butStopWStop =(Button)findView(R.id.button_trade_w_stop);
        simpleOrderButtons = findView(R.id.simple_order_buttons_container);
        complexOrderButtons = findView(R.id.complex_order_buttons_container);

        costImpactButton = (Button)findView(R.id.book_trader_cost_impact);
        costImpactButton.setOnClickListener(this::onCostImpactClick);

        setupTradeButton(
                butLimit,
                AndroidResources.getFormattedString(R.string.LIMIT_FOR_BOOK_TRADER, BaseUIUtil.getSideLabel(orderSide)),
                100);
        setupTradeButton(
                butStop,
                AndroidResources.getFormattedString(R.string.STOP_FOR_BOOK_TRADER, BaseUIUtil.getSideLabel(orderSide)),
                101);
        setupTradeButton(
                butTarget,
                AndroidResources.getFormattedString(R.string.TARGET_FOR_BOOK_TRADER, BaseUIUtil.getSideLabel(orderSide)),
                102);
        setupTradeButton(
                butBracket,
                AndroidResources.getFormattedString(R.string.BRACKETED_FOR_BOOK_TRADER, BaseUIUtil.getSideLabel(orderSide)),
                103);
        // The stop-with-stop button gets the same STOP_FOR_BOOK_TRADER label as the plain stop
        // button, but a different tag (104).
        setupTradeButton(
                butStopWStop,
                AndroidResources.getFormattedString(R.string.STOP_FOR_BOOK_TRADER, BaseUIUtil.getSideLabel(orderSide)),
                104);
    }

    /**
     * Configures order type spinner: Limit, Stop
     */
    public void setupOrderTypeSpinner(Spinner spinner) {
        final OrderTypeHolder[] items = {
            new OrderTypeHolder(OrderTypeToken.LIMIT),
            new OrderTypeHolder(OrderTypeToken.STOP)};
        spinner.setAdapter(new ArrayAdapter<>(host.getActivity(), getSpinnerItemLayout(), items));

        final OrderTypeToken presetType =
                OrderTypeToken.find(requireSubscription().getOrderPanelStyle().getOrderType());
        // The spinner's index 0 is LIMIT and index 1 is STOP. Any preset other than STOP,
        // including one not found, selects LIMIT.
        spinner.setSelection(
                presetType != OrderTypeToken.STOP
                        ? 0
                        : 1,
                false);
    }
}
