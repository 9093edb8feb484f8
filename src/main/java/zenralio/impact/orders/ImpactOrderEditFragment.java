/*
 * Drives the order-entry screen for one contract record, switching between a status mode, which
 * views an existing order with Modify and Cancel, and an editing mode, which offers a preview
 * button or a transmit slider. onViewCreatedGuarded builds an ImpactOrderEntryDataHolder and the
 * subscription, decides the mode, and then binds the views. Later market-data updates arrive
 * through updateFromRecordImpl, which refreshes the title, price panel, estimates, option sections
 * and combo legs. An order leaves either through requestOrderPreview, which packs a Bundle for the
 * preview bottom sheet, or through transmitOrder and the read-write switch logic, whose upgrade
 * handler calls transmitOrderInternal. Callbacks that may come from other threads post their view
 * changes with runOnUiThread. m_orderEditState carries side, quantity mode, overnight and mode
 * flags across recreation.
 */
package zenralio.impact.orders;

import zenralio.shared.activity.orders.BaseOrderSubscriptionLogic;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import account.Account;
import account.ComplianceAnnotationInfo;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionBarLogic;
import zenralio.activity.orders.OvernightTradingAdFragment;
import zenralio.app.R;
import zenralio.impact.options.details.ImpactOptPerfDetailFragment;
import zenralio.shared.activity.base.ActivityStateMask;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.BaseOrderEntryDataHolder;
import zenralio.shared.activity.orders.BuyingPowerInfo;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.activity.orders.OrderSubmitCallback;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.RecordSnapshotUtils;
import zenralio.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import zenralio.shared.activity.orders.oe2.Oe2OrderType;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.orders.preview.OrderPreviewBottomSheetDialogFragment;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.ComplianceAnnotationHelper;
import zenralio.shared.ui.ImpactOptionDetailDividendView;
import zenralio.shared.ui.ImpactOptionGreekView;
import zenralio.shared.ui.UnderlyingPricePanel;
import zenralio.shared.ui.component.TwsSlider;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.DeviceInfo;
import zenralio.shared.util.FaqLinkUtils;

import contractclarification.ContractClarificationLogic;

import contract.CrossMarketingController;

import contract.ContractDetailsBuilder;

import app.contracts2.ContractDetails;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.FeatureFlags;
import control.MktDataAvailability;
import control.PositionEventType;
import control.Record;

import crypto.ContractClarificationOrigin;

import dialogs.ConfirmDialogBuilder;
import dialogs.DialogFlags;

import java.text.DecimalFormat;

import kotlin.Pair;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import messages.InvalidDataException;

import app.orderinfo.OrderSymbolInfo;

import orders.CostReportInfo;
import orders.Order;
import orders.OrderEntry;
import orders.OrderForm;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesParcelable;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import app.pricepanel.PricePanel;

import app.remote.CqeResponse;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import strings.StringUtils;


import utils.FeaturesHelper;
import utils.Logger;
import utils.NumberUtils;
import utils.PrivacyModeSnackbar;

/**
 * Most view fields below are bound only in onViewCreatedGuarded or initializeButtonsSubPanel and
 * stay null before that, which is why many methods null-check them. initializeButtonsSubPanel can
 * run more than once, so its fields always point at the latest inflated bottom panel.
 */
public class ImpactOrderEditFragment
        extends BaseOrderEditFragment<ImpactOrderSubscription, ImpactOrderEntryDataHolder> {

    /**
     * Rebound on every bottom-panel inflation. In status mode it works as the Modify button.
     * checkButtons treats null here as "panel not built yet" and returns without touching any
     * button.
     */
    private Button m_previewButton;
    /**
     * The inflated layout may not contain a slider, so every use is null-checked. It is released
     * in onDestroyViewGuarded and locked or reset at the end of checkButtons.
     */
    private TwsSlider m_transmitSlider;

    /**
     * Tag for the option performance child fragment; onQuantityChanged looks the fragment up by
     * this tag to forward size changes.
     */
    private static final @NonNls String TAG_PERFORMANCE_DETAILS = "TAG_PERFORMANCE_DETAILS";
    /**
     * Tag for the combo legs child fragment; updateFromRecordImpl finds it by this tag to push
     * record updates.
     */
    private static final @NonNls String TAG_COMBO_LEGS = "TAG_COMBO_LEGS";
    /**
     * Formatter shared by every instance for the options/combo total estimate in
     * refreshTotalEstimate.
     */
    private static final DecimalFormat ESTIMATE_FORMAT = NumberUtils.createFormat();

    private View m_bottomPanelAdditionalInfoContainer;
    private View m_estimateAndBuyingPowerSeparator;
    private View m_orderButtons;
    private Button m_openInForecastTraderButton;
    private View m_forecastTraderButtons;
    private TextView m_estimateValueLabel;
    private TextView m_estimateLabel;
    private ImpactOptionGreekView m_greekView;
    private TextView m_disclosureBtn;
    private View m_estimateContainer;
    private TextView m_buyingPowerAvailableLabel;
    private TextView m_buyingPowerAvailableValue;
    /**
     * Cost-report button. processOrderRules shows it only when the current rule allows a cost
     * report, and a click requests a preview that carries that report.
     */
    private TextView m_ibkrCostImpactButton;

    /**
     * Routing panel. It is visible only in status mode and only when the record has route info;
     * see updateDirectedStatusText.
     */
    private View m_directedStatusPanel;
    private TextView m_directedStatusText;

    /**
     * Created in onViewCreatedGuarded with the record or its snapshot, then updated on every
     * record in updateFromRecordImpl; it stays null until then, hence the null check there.
     */
    private QuoteInfoPermissionBarLogic m_quoteInfoPermissionBarLogic;

    private View m_orderTypeDecorationContainer;
    private TextView m_orderTypeDecorationLabel;
    private ImageView m_orderTypeDecorationIcon;

    /**
     * Created in onViewCreatedGuarded and destroyed in onDestroyGuarded. requestClarification uses
     * it without a null check, so clarification must not be requested before the view exists.
     */
    private ContractClarificationLogic m_contractClarificationLogic;

    private View m_fundsOnHoldContainer;
    private TextView m_fundsOnHoldValue;
    private ImageView m_fundsOnHoldWarning;
    private ViewGroup m_pricePanelContainer;
    /**
     * Null until initializePricePanel runs. updateFromRecordImpl checks it, and
     * updateSnapshotButton assumes it is set.
     */
    private @Nullable PricePanel m_pricePanel;

    /**
     * Latch that becomes true the first time a streaming record arrives. This class only ever sets
     * it to true, so snapshot listening and the pause of subscription updates happen once per
     * fragment.
     */
    private boolean m_snapshotMode = false;
    /**
     * Replaced by initOrderEditState from the saved bundle and filled again in
     * onSaveInstanceGuarded. Its saved order data is pushed into the data holder by
     * setAndInitDataHolder.
     */
    private @NotNull ImpactOrderEditState m_orderEditState = new ImpactOrderEditState();
    /**
     * Null until onViewCreatedGuarded creates it. setTitle returns early while it is null, which
     * matters because isOrderStatusMode(boolean) calls setTitle before the title holder exists.
     */
    private DualTitleHolder m_titleViewModel = null;
    private View m_recInvAds;
    private TextView m_recInvAdsText;
    private View m_optPerfDetailContainer;
    /**
     * Makes initOptPerfDetailSection add its header listener and child fragment only on the first
     * call where the section should show.
     */
    private boolean m_optPerfDetailShown = false;

    private View m_cancelOrderButton;
    /**
     * Raw mode flag, also saved as the edit state's "enabled" value. Callers should read it
     * through isOrderStatusMode(), which also requires edit mode.
     */
    private boolean m_isOrderStatusMode;
    private ImpactOptionDetailDividendView m_optionDividendView;
    private TextView m_totalEstimateValue;
    private TextView m_debitCreditFlagLabel;
    private TextView m_qtyAdditionalLabel;

    /**
     * Both submit callbacks go to the same handler, so a silent submit behaves exactly like a
     * normal one.
     */
    private final TwsSlider.OnSubmitListener m_sliderListener = new TwsSlider.OnSubmitListener() {

        @Override
        public void onSubmitted(View view) {
            handleSliderSubmit(view);
        }

        @Override
        public void onSubmittedSilently(View view) {
            handleSliderSubmit(view);
        }

        // Does nothing when logged out or when the data holder or subscription is missing. It acts
        // only when the order is not yet ready and the event came from this fragment's own
        // transmit slider. In preview mode the slide opens the preview instead of transmitting;
        // every other case is logged as an error.
        private void handleSliderSubmit(final View view) {
            final ImpactOrderEntryDataHolder dataHolder = dataHolder();
            ImpactOrderSubscription subscription = getSubscription();

            if (!AppConfig.getInstance().isLoggedIn() || dataHolder == null || subscription == null) {
                return;
            }

            if (!subscription.isOrderReady() && view == m_transmitSlider) {
                if (dataHolder.isPreviewMode()) {
                    requestOrderPreview();
                } else {
                    transmitOrder();
                }
            } else {
                m_logger.err("handleOrder:Unknown slider-view=" + view);
            }
        }
    };

    /**
     * A new order is never in status mode: with the flag true but isEditMode() false, this returns
     * false. The preview button, checkButtons, setTitle and the price panel factory all depend on
     * this combined value.
     */
    public boolean isOrderStatusMode() {
        return m_isOrderStatusMode && isEditMode();
    }

    @Override
    public ImpactOrderEditState orderEditState() {
        return m_orderEditState;
    }

    /**
     * closePosition null counts as false. A predefined size of 0 means "none" and is not applied.
     * In edit mode the existing order id becomes the partition id so the subscription follows that
     * order.
     */
    @Override
    public ImpactOrderSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        ImpactOrderSubscription subscription = new ImpactOrderSubscription(this, m_record, m_side, Logger.isTrueOr(m_closePosition, false),
                m_comboConidex, m_initialOrderType, m_initialDominantPrice, buildOrderOrigin());

        if (m_predefinedSize != 0d) {
            subscription.setPredefinedSize(m_predefinedSize);
        }
        if (isEditMode()){
            subscription.setPartitionId(orderId(), false);
        }
        return subscription;
    }
    /**
     * Switches the screen mode. The bottom panel is rebuilt first because the two modes use
     * different layouts; only then can checkButtons see the new buttons. With a data holder
     * present it revalidates, refreshes and recalculates. It then retitles, syncs the routing
     * panel and re-shows the disclaimer. onViewCreatedGuarded calls it before the title holder and
     * routing panel exist, so those steps are skipped by their null checks until the view has been
     * set up.
     */
    public void isOrderStatusMode(boolean orderStatusMode) {
        m_isOrderStatusMode = orderStatusMode;
        initializeButtonsSubPanel(rootView());
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder != null) {
            dataHolder.updateValidationMessage();
            checkButtons();
            dataHolder.refresh();
            dataHolder.recalculateAll();
        }
        setTitle();
        // Null on the first call from onViewCreatedGuarded, because the panel is bound later in
        // that method. onViewCreatedGuarded applies the routing state itself once the panel
        // exists.
        if (m_directedStatusPanel != null) {
            if (orderStatusMode) {
                updateDirectedStatusText(m_record);
            } else {
                m_directedStatusPanel.setVisibility(View.GONE);
            }
        }
        ImpactOrderSubscription subscription = getSubscription();
        if (subscription != null)
            showHSBCOrderDisclaimer(subscription.getDisclaimer());
    }

    /**
     * Restoring runs after the base initialisation, so the order data saved in m_orderEditState is
     * applied to a fully set up holder.
     */
    @Override
    public void setAndInitDataHolder(ImpactOrderEntryDataHolder dataHolder) {
        super.setAndInitDataHolder(dataHolder);
        dataHolder.restoreFromSavedState(m_orderEditState.getSavedState().getOrderData());
    }

    /**
     * The slider is hidden whenever a preview is required, and a missing data holder also counts
     * as "preview required". Only in preview mode outside status mode is the preview button
     * stretched across the full width.
     */
    private void adjustForcePreview() {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        final boolean previewRequired = dataHolder == null || dataHolder.isPreviewMode();
        BaseUIUtil.setVisibleOrGone(m_transmitSlider, !previewRequired);

        if (dataHolder != null && dataHolder.isPreviewMode() && !isOrderStatusMode() && m_previewButton != null) {
            // The order is always previewed, so make the button span the whole width
            ViewGroup.LayoutParams lp = m_previewButton.getLayoutParams();
            // Only RelativeLayout parameters carry these alignment rules; with any other parent
            // layout the button keeps its layout.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;
                rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rllp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                rllp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rllp.setMarginStart(0);
                m_previewButton.setLayoutParams(rllp);
            }
        }
    }

    /**
     * Null when there is no intent data or the extra is absent. The same origin goes into the
     * subscription, the preview Bundle and every order request.
     */
    private String buildOrderOrigin() {
        return m_intentData != null ? m_intentData.getStringExtra("zenralio.act.contractdetails.orderOrigin") : null;
    }

    /**
     * Combos use the record's own description. Single contracts build one from symbol, security
     * type, underlying (null without contract details), exchange, currency and local symbol; the
     * combo flag passed there is false because the combo branch has already returned.
     */
    private String extendedSymbol() {
        Record r = record();

        if (r.getConidEx().isCombo()) {
            return ContractInfo.describeRecord(r);
        } else {
            ContractDetails cd = r.getContractDetail();
            String udlS = cd != null ? cd.getUnderlying() : null;
            SecurityType secType = SecurityType.fromCode(r.getSecType());

            return BaseUIUtil.buildOrderDescription(r.getSymbol(), secType, udlS, r.getExchange(),
                r.getCurrency(), r.getLocalSymbol(), r.getConidEx().isCombo());
        }
    }

    /**
     * Accessibility text for the estimate. The return mirrors getEstimateLabel but uses the full
     * non-crypto strings.
     */
    private int getEstimateContentDescription(boolean isCrypto) {
        ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null || !dataHolder.isAmountMode()) {
            return isCrypto ? R.string.IMPACT_AMOUNT_ : R.string.IMPACT_ESTIMATED_AMOUNT_FULL;
        } else {
            return isCrypto ? R.string.IMPACT_QUANTITY_ : R.string.IMPACT_ESTIMATED_SHARES_FULL;
        }
    }

    /**
     * Without a data holder, or outside amount mode, the estimate is an amount. In amount mode the
     * user enters money, so the estimate is a quantity (shares, or plain quantity for crypto).
     */
    private @StringRes int getEstimateLabel(boolean isCrypto) {
        ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null || !dataHolder.isAmountMode()) {
            return isCrypto ? R.string.IMPACT_AMOUNT_ : R.string.IMPACT_ESTIMATED_AMOUNT;
        } else {
            return isCrypto ? R.string.IMPACT_QUANTITY_ : R.string.IMPACT_ESTIMATED_SHARES;
        }
    }

    /**
     * Prefers the snapshot record when snapshot data is eligible. Returns null when that record is
     * missing; callers treat null or empty as "no multiplier".
     */
    private String getMultiplier() {
        Record record = isSnapshotRecordEligible() ? getSnapshotRecord() : record();
        return record != null ? record.getMultiplier() : null;
    }

    /**
     * The option performance section shows only for margin-flagged records of a security type the
     * performance fragment accepts, and never for combos. It runs from onViewCreatedGuarded with
     * the real bundle and from every record update with null. Only the first call where show is
     * true does the setup below. Later calls, and every call where show is false, just sync
     * visibility and return. For example: first update with show true sets things up, the second
     * update with show true only keeps the section visible.
     */
    private void initOptPerfDetailSection(Bundle savedInstanceState) {
        Record record = m_record;
        if (record == null) {
            return;
        }
        boolean show = Logger.isTrueOr(record.getMarginFlag(), false) &&
            ImpactOptPerfDetailFragment.allowForSecType(SecurityType.fromCode(record.getSecType())) &&
            !record.getConidEx().isCombo();
        if (!m_optPerfDetailShown && show) {
            BaseUIUtil.setVisibleOrGone(m_optPerfDetailContainer, true);
            m_optPerfDetailShown = true;
        } else {
            BaseUIUtil.setVisibleOrGone(m_optPerfDetailContainer, show);
            return;
        }

        View detailsHeader = requireViewById(R.id.impact_oe_opt_perf_detail_header);
        detailsHeader.setOnClickListener(v -> toggleOptPerfDetail());

        // On a fresh screen the child fragment is created here. After recreation the fragment
        // manager restores the child, so only the expanded state is reapplied from the
        // subscription's pending flag.
        if (savedInstanceState == null) {
            ImpactOptPerfDetailFragment impactOptPerfDetailFragment = new ImpactOptPerfDetailFragment();
            // Defaults to 1 when there is no valid quantity. Sells are made negative whatever the
            // sign: quantity 3 or -3 with side 'S' both become -3, and intValue truncates 2.7 to
            // 2.
            int size = 1;
            final ImpactOrderEntryDataHolder dataHolder = dataHolder();
            if (dataHolder != null) {
                Double editorNumber = dataHolder.getOrderQuantity();
                if (!Logger.isNull(editorNumber) && Logger.isValid(editorNumber)) {
                    size = editorNumber.intValue();
                }
            }
            if (side() == 'S') size = -Math.abs(size);
            impactOptPerfDetailFragment.setData(m_record, size);
            getChildFragmentManager().beginTransaction()
                .add(R.id.opt_performance_container, impactOptPerfDetailFragment, TAG_PERFORMANCE_DETAILS).commit();
        } else {
            setOptPerfDetailSectionExpanded(getOrCreateSubscription().getPending());
        }
        FaqLinkUtils.bindFaqLink(m_optPerfDetailContainer.findViewById(R.id.perf_infoSign), "options_profit_probability_performance_graph");
    }

    /**
     * Clears and re-inflates the bottom panel, then rebinds every bottom-panel field and listener,
     * because the old views are discarded. Editing an existing order in status mode uses the full
     * panel; every other case uses the new-order panel. It runs from both
     * isOrderStatusMode(boolean) and onViewCreatedGuarded.
     */
    private void initializeButtonsSubPanel(View parentView) {
        ViewGroup bottomPanelView = (ViewGroup) parentView.findViewById(R.id.bottomPanel);
        bottomPanelView.removeAllViews();

        boolean isRoutingTypeOrderIsEditted = isEditMode() && isOrderStatusMode();

        int subPanelLayoutId = isRoutingTypeOrderIsEditted ? R.layout.impact_order_entry_bottom_panel : R.layout.impact_order_entry_bottom_panel_for_new_order;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View bottomPanelContent = inflater.inflate(subPanelLayoutId, bottomPanelView, false);
        bottomPanelView.addView(bottomPanelContent);

        m_previewButton = (Button) bottomPanelView.findViewById(R.id.oe_preview_button);
        m_transmitSlider = (TwsSlider) bottomPanelView.findViewById(R.id.SliderTransmit);

        // In status mode the button means Modify: it leaves status mode instead of previewing. The
        // mode is checked at click time, not at bind time.
        if (m_previewButton != null) {
            m_previewButton.setOnClickListener(v -> {
                if (isOrderStatusMode()) {
                    isOrderStatusMode(false);
                } else {
                    requestOrderPreview();
                }
            });
        }

        if (m_transmitSlider != null) {
            m_transmitSlider.setOnSubmitListener(m_sliderListener);
        }

        // The slider label and force-preview layout need the data holder. On the very first
        // inflation there may be none yet, and checkButtons repeats this work later.
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder != null && m_transmitSlider != null) {
            dataHolder.updateSliderLabel(m_transmitSlider);
            adjustForcePreview();
        }

        m_cancelOrderButton = bottomPanelView.findViewById(R.id.oe_cancel_order_button);
        if (m_cancelOrderButton != null){
            m_cancelOrderButton.setOnClickListener(v -> showDialog(12));
        }

        // Estimate, buying power and disclosure are extra information shown only while editing,
        // not in status mode.
        boolean showAdditionalInformation = !isOrderStatusMode();

        m_bottomPanelAdditionalInfoContainer = bottomPanelView.findViewById(R.id.oe_bottom_panel_additional_info_container);
        m_estimateContainer = m_bottomPanelAdditionalInfoContainer.findViewById(R.id.oe_estimate_container);
        m_estimateValueLabel = bottomPanelView.findViewById(R.id.oe_total_estimate);
        m_estimateLabel = bottomPanelView.findViewById(R.id.oe_total_estimate_label);
        m_estimateAndBuyingPowerSeparator = bottomPanelView.findViewById(R.id.oe_estimate_and_buying_power_separator);

        // Both stay hidden until refreshEstimateLabel receives non-empty estimate text.
        m_estimateContainer.setVisibility(View.GONE);
        m_estimateAndBuyingPowerSeparator.setVisibility(View.GONE);

        BaseUIUtil.setVisibleOrGone(m_bottomPanelAdditionalInfoContainer, showAdditionalInformation);

        final ImpactOrderSubscription subscription = getSubscription();
        final BuyingPowerInfo orderForm = subscription != null ? subscription.getOrderForm() : null;
        // A cross-currency order is one whose order form reports a received FX rate; a missing
        // form or a null flag counts as false.
        boolean isCrossCurrency = orderForm != null && Logger.isTrueOr(orderForm.getFxRateReceived(), false);

        m_disclosureBtn = bottomPanelView.findViewById(R.id.crossCurrencyDisclosureButton);
        if (m_disclosureBtn != null) {
            BaseUIUtil.setVisibleOrGone(m_disclosureBtn, isCrossCurrency);
            m_disclosureBtn.setOnClickListener(v -> FaqLinkUtils.openFaqWithTagId("disclosure_auto_curr_conv", R.string.DISCLOSURE));
        }

        m_ibkrCostImpactButton = bottomPanelView.findViewById(R.id.ibkrCostImpactButton);
        m_ibkrCostImpactButton.setOnClickListener(v -> requestOrderPreviewWithIbkrEuCostReport());

        m_buyingPowerAvailableValue = bottomPanelView.findViewById(R.id.buyingPowerValueTextView);
        m_buyingPowerAvailableLabel = bottomPanelView.findViewById(R.id.buyingPowerLabelTextView);

        // The buying-power pair supplies the label as its first value and the amount as its second
        // value.
        if (m_buyingPowerAvailableValue != null && m_buyingPowerAvailableLabel != null && orderForm != null) {
            Pair<?, ?> misAvailable = orderForm.getValues(record());
            m_buyingPowerAvailableValue.setText((CharSequence) misAvailable.getSecond());
            m_buyingPowerAvailableLabel.setText((CharSequence) misAvailable.getFirst());
        }

        m_orderButtons = bottomPanelView.findViewById(R.id.order_buttons_container);
        m_forecastTraderButtons = bottomPanelView.findViewById(R.id.forecast_trader_buttons_container);
        m_openInForecastTraderButton = bottomPanelView.findViewById(R.id.open_in_forecast_trader_button);
        if (m_openInForecastTraderButton != null) {
            m_openInForecastTraderButton.setOnClickListener(v -> openForecastTrader());
            String buttonText = AndroidResources.getFormattedString(R.string.FORECAST_TRADER_OPEN_AB_, FeaturesHelper.TraderSettings.getTraderName());
            m_openInForecastTraderButton.setText(buttonText);
        }

        // The view that setupToIncreaseOeHeight measures from: the slider if this layout has one,
        // otherwise the extra-info container when it is shown, otherwise the preview button.
        final View topView = m_transmitSlider != null ? m_transmitSlider : (showAdditionalInformation ? m_bottomPanelAdditionalInfoContainer : m_previewButton);

        View parentContainer = parentView.findViewById(R.id.order_edit_bottom_panel);
        setupToIncreaseOeHeight(parentContainer, topView);
    }

    /**
     * Creates a new price panel on every call, in the style chosen by the current status mode.
     * Price clicks do nothing unless the record streams and the subscription is ready; then the
     * panel binds a snapshot of the global record found by the record's symbol.
     */
    private void initializePricePanel(View parentView) {
        m_pricePanelContainer = parentView.findViewById(R.id.pricePanelContainer);
        m_pricePanelContainer.removeAllViews();
        m_pricePanel = PricePanel.Factory.create(isOrderStatusMode(), getActivity(), m_pricePanelContainer);
        m_pricePanel.setTitle(underlying());

        m_pricePanel.setOnPriceClick(v -> {
            if (!MktDataAvailability.isStreaming(m_record != null ? m_record.getMktDataAvailability() : null)) return;

            if (getOrCreateSubscription().isReady()){
                String conId = m_record != null ? m_record.getSymbol() : null;
                Record record = AppConfig.getInstance().findRecord(conId);
                m_pricePanel.bindSnapshot(record);
            }
        });
    }

    /**
     * Options and bag (combo) security types share the option labels and the total-estimate row.
     * m_record must be set.
     */
    private boolean isOptOrCombo() {
        SecurityType securityType = SecurityType.fromCode(m_record.getSecType());
        return SecurityType.isOptions(securityType) || SecurityType.isBagType(securityType);
    }

    /**
     * Handles "No" in the overnight dialog. It first closes any open editor sheet. If a rollback
     * TIF rule was saved, that rule is restored; otherwise the overnight toggle is set back to the
     * state passed in, which the dialog takes from the contract's current overnight flag.
     */
    private void revertOvernightTradingSwitchPosition(final boolean isNewToggleState, @Nullable final OrderForm rollbackTifState) {
        final FragmentActivity activity = activity();
        if (activity != null) {
            Oe2EditorBottomSheetDialog.dismissEditor(activity);
        }

        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder != null) {
            if (rollbackTifState != null) {
                dataHolder.setOrderRule(rollbackTifState);
            } else {
                dataHolder.setOvernight(isNewToggleState);
            }
        }
    }

    /**
     * Validation errors become the subscription's message state and stop the preview. A valid
     * order is packed with symbol, contract, close flag, order data, rule ids, side, origin and
     * header info into a Bundle for the preview bottom sheet, which is told to close the screen on
     * submit. Missing data holder or subscription is only logged.
     */
    private void requestOrderPreview() {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        final ImpactOrderSubscription subscription = getSubscription();

        if (dataHolder != null && subscription != null) {
            // The validation builder is empty when the order is valid, so any text at all blocks
            // the preview.
            final String errorMessage =  dataHolder.buildValidationErrors().toString();
            if (StringUtils.isNotEmpty(errorMessage)) {
                subscription.setMessageState(errorMessage);
            } else {
                final OrderDataParcelable orderData = getOrderData(OrderDataParcelable.ParcelableContext.TRANSMIT);

                // With no order data for transmit, nothing is shown and nothing is logged.
                if (orderData != null) {
                    final SecurityType secType = SecurityType.fromCode(m_record.getSecType());
                    final PositionEventType side = PositionEventType.fromCode(side());
                    // The account id is attached only when the data holder has an account;
                    // otherwise the order data keeps whatever account it already carries.
                    Account account = dataHolder.getAccount();
                    if (account != null) {
                        orderData.setAccountId(account.getAccountId());
                    }

                    String description = extendedSymbol();
                    final Bundle operationData = new Bundle();
                    operationData.putString("zenralio.activity.symbol.extended", description);
                    operationData.putString("zenralio.activity.underlying.secType", SecurityType.fromCode(m_record.getSecType()).getCode());
                    operationData.putParcelable("zenralio.contractdetails.data", m_contract);
                    operationData.putString("zenralio.activity.conidExchange", m_contract.conidEx());
                    operationData.putBoolean("zenralio.act.contractdetails.orderClose", Logger.isTrueOr(m_closePosition, false));
                    operationData.putBoolean("zenralio.activity.impact.preview.opened_from_swap_order", false);
                    operationData.putParcelable("zenralio.act.order.orderData", orderData);
                    // Only the request id and timestamp of the rules response travel in the
                    // Bundle, not the whole response.
                    OrderRulesResponse orderRules = subscription.getOrderRules();
                    if (orderRules != null) {
                        operationData.putParcelable("zenralio.act.order.orderRules",
                            new OrderRulesParcelable(orderRules.getRequestId(), orderRules.getTimestamp()));
                    }
                    operationData.putChar("zenralio.act.contractdetails.orderSide", side.getCode());
                    operationData.putBoolean("impact.activity.status.close_screen_on_submit", true);
                    operationData.putString("zenralio.act.contractdetails.orderOrigin", buildOrderOrigin());

                    OrderRulesResponse orderRulesResponse = dataHolder.getOrderRules();
                    // The header falls back to an empty rule group when the data holder has no
                    // rules yet.
                    String orderRuleGroup = orderRulesResponse != null ? orderRulesResponse.getRuleGroup() : "";
                    operationData.putParcelable("zenralio.activity.impact.preview.order_preview_header_params",
                        OrderSymbolInfo.create(secType, contractDescription(), orderRuleGroup, side, orderData));

                    final BuyingPowerInfo orderForm = subscription.getOrderForm();
                    operationData.putBoolean("shared.activity.oe.cross.currency.available_cash_estimated", Logger.isTrueOr(orderForm != null ? orderForm.getFxRateReceived() : null, false));
                    OrderPreviewBottomSheetDialogFragment.newOrderPreviewInstance(operationData)
                              .show(getParentFragmentManager());
                }
            }

        } else {
            logger().err(".requestOrderPreview Cannot transmit order. Incomplete data.");
        }
    }

    /**
     * Shows or hides the performance profile, animates the change and swaps the plus and minus
     * icons. When expanding with the chart present, it waits 200 ms for the transition and then
     * scrolls so the chart's bottom edge is in view.
     */
    private void setOptPerfDetailSectionExpanded(boolean pending) {
        ViewGroup optPerfDetailViewContainer = (ViewGroup) rootView().findViewById(R.id.opt_performance_profile_container);

        BaseUIUtil.setVisibleOrGone(optPerfDetailViewContainer, pending);
        TransitionManager.beginDelayedTransition(optPerfDetailViewContainer, new AutoTransition());
        ((ImageView) rootView().findViewById(R.id.expansion_indicator))
            .setImageResource(pending ? R.drawable.circle_outlined_minus : R.drawable.circle_outlined_plus);

        ImpactOrderEntryDataHolder dataHolder = dataHolder();
        View perfChartView = findViewById(R.id.performance_chart);
        if (dataHolder != null && pending && perfChartView != null) {
            // wait a little bit for transition to be finished
            NestedScrollView scrollView = dataHolder.getScrollView();
            scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, perfChartView.getBottom()), 200);
        }
    }

    /**
     * Picks one of three titles. Editing an existing non-option order outside status mode gives
     * "Modify order". Options and combos use their description, with the side label in front for
     * options only, and a "Modify order: " prefix when editing; for example an option sell gives
     * "<sell label> <description>". Everything else gives side label plus underlying, with
     * superscript formatting where the record requires it. Internal bags in status or edit mode
     * also get the close label as subtitle.
     */
    private void setTitle() {
        if (m_titleViewModel == null) {
            return;
        }
        Record record = record();
        if (record == null) {
            return;
        }
        SecurityType securityType = SecurityType.fromCode(record.getSecType());
        PositionEventType dataModeSide = PositionEventType.fromCode(side());

        final boolean orderManagementMode = !isOrderStatusMode() && isEditMode();
        final boolean isBagOrOpt = SecurityType.isOptions(securityType) || SecurityType.isBagType(securityType);

        CharSequence title;
        if (orderManagementMode && !isBagOrOpt) {
            title = AndroidResources.getString(R.string.MODIFY_ORDER);
        } else if (isBagOrOpt) {
            String bagDescription = ContractInfo.describeRecord(record);
            String fullBagDescription = SecurityType.isBagType(securityType)
                ? bagDescription
                : dataModeSide.getLabel() + " " + bagDescription;
            title = orderManagementMode
                ? AndroidResources.getString(R.string.MODIFY_ORDER) + ": " + fullBagDescription
                : fullBagDescription;
        } else {
            CharSequence underlyingDescription = DeviceInfo.usesSuperscript(record)
                ? DeviceInfo.formatWithSuperscript(getContext(), underlying(),
                BaseUIUtil.getRecordLabelWithColor(m_titleViewModel.getContext(), record()))
                : underlying();
            title = TextUtils.concat(dataModeSide.getLabel(), " ",
                BaseUIUtil.wrapTextForDirection(underlyingDescription));
        }

        m_titleViewModel.setTitle(title);
        if ((isOrderStatusMode() || isEditMode()) && SecurityType.isInternalBag(securityType)) {
            m_titleViewModel.setSubtitle(record.getCloseLabel());
        }
    }

    /**
     * The expanded state lives in the subscription's pending flag, so initOptPerfDetailSection can
     * reapply it after recreation.
     */
    private void toggleOptPerfDetail() {
        final ImpactOrderSubscription impactOrderSubscription = getSubscription();
        boolean b = !impactOrderSubscription.getPending();
        impactOrderSubscription.setPending(b);
        setOptPerfDetailSectionExpanded(b);
    }

    /**
     * When logged out, submitting is disabled instead of sending. Otherwise it builds the request,
     * adds the cross-marketing origin when there is a record, and submits with the subscription's
     * order callbacks. An InvalidDataException from building the request is reported as a submit
     * failure through the same callback.
     */
    private void transmitOrderInternal() {
        final ImpactOrderSubscription impactOrderSubscription = getOrCreateSubscription();

        if (AppConfig.getInstance().isLoggedIn()) {
            BaseOrderSubscriptionLogic.getOrderManager();
            final OrderSubmitCallback callback = impactOrderSubscription.getOrderEvents();

            try {
                final Record record = record();
                final OrderRequest request = createOrderRequest();
                if (record != null) {
                    CrossMarketingController.INSTANCE.includeCrossMarketingOriginIfNeeded(
                            record.getCompositeId(),
                            record.getExchange(),
                            request
                    );
                }
                AppConfig.getInstance().submitOrder(request, callback);
            } catch (InvalidDataException e) {
                callback.reportSubmitFail(e.getMessage());
            }
        } else {
            impactOrderSubscription.setSubmitEnabled(false);
        }
    }

    /**
     * A null record leaves the panel as it is; empty route info hides it. It dereferences the
     * panel fields without checks, so callers invoke it only after onViewCreatedGuarded has bound
     * them.
     */
    private void updateDirectedStatusText(@Nullable final Record record) {
        if (record != null) {
            if(StringUtils.isNotEmpty(record.getRouteInfo())) {
                m_directedStatusPanel.setVisibility(View.VISIBLE);
                m_directedStatusText.setText(AndroidResources.getFormattedString(R.string.THIS_IS_A_DIRECT_ROUTED_ORDER, (BaseUIUtil.appendLabelIf(record.getRouteInfo(), record.isRoutePrimary()))));
            } else {
                m_directedStatusPanel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads the base class's data-holder field directly, so it must not be called before a data
     * holder is set.
     */
    public Account account() {
        return m_dataHolder.getAccount();
    }

    /**
     * Returns null and logs when the fragment is not attached; callers null-check the result.
     */
    @Override
    public FragmentActivity activity() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            return fragmentActivity;
        }
        logger().err(".activity: attached to none-BaseActivity");
        return null;
    }

    /**
     * Null for hosts that are not BaseActivity.
     */
    @Override
    public ActivityStateMask activityStateMask() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).states();
        }
        return null;
    }

    @Override
    public boolean activitySupportsWideScreen() {
        return false;
    }

    /**
     * Returns early with no root view, when dialog flag 201 is set, or when there are no rules or
     * no current rule. The ad shows only when the current rule has display text, the rules' F flag
     * is set and the overnight switch is allowed. The ad fragment is added to the parent fragment
     * manager only when none with its tag exists yet, so repeated rule updates do not stack ads.
     */
    @Override
    public void addOvernightTradingAdIfNeeded(@Nullable final View rootView, @Nullable final OrderRulesResponse orderRules) {
        if (rootView == null || DialogFlags.isSet(201) || orderRules == null || orderRules.getCurrentRule() == null) {
            return;
        }
        if (StringUtils.isNotEmpty(orderRules.getCurrentRule().getDisplay())
            && orderRules.isFlagF()
            && allowOvernightTradingSwitch()) {
            final LinearLayout overnightTradingAd = (LinearLayout)rootView.findViewById(R.id.OvernightTradingAdContainer);
            overnightTradingAd.setVisibility(View.VISIBLE);

            if (getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG()) == null) {
                final LinearLayout overnightTradingAdHolder = overnightTradingAd.findViewById(R.id.OvernightTradingAdFragmentContainer);

                getParentFragmentManager()
                          .beginTransaction()
                          .add(overnightTradingAdHolder.getId(),
                              OvernightTradingAdFragment.newInstance(orderRules.getCurrentRule().getDisplay()),
                              OvernightTradingAdFragment.getTAG()
                          ).commit();
            }
        }
    }

    @Override
    public int bottomPanelExtraPadding() {
        return AndroidResources.getDimensionPixels(R.dimen.impact_s);
    }

    /**
     * Syncs the bottom buttons with the order's state. A done order hides preview, cancel and
     * slider. Otherwise the button reads Modify or Preview. In status mode it is active only with
     * a valid order type and TIF and an editable preview; while editing, a new order is always
     * active and an existing one needs isAmendable. Cancel shows only in status mode for a
     * cancelable order whose status allows cancelling and that is not already cancelling. The
     * slider is then locked when the order is ready and reset otherwise.
     */
    @Override
    public void checkButtons() {
        ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (m_previewButton == null || dataHolder == null) {
            return;
        }
        // Exactly one of the two button rows is visible, depending on isForecastTrader().
        BaseUIUtil.setVisibleOrGone(m_orderButtons, !dataHolder.isForecastTrader());
        BaseUIUtil.setVisibleOrGone(m_forecastTraderButtons, dataHolder.isForecastTrader());

        ImpactOrderSubscription subscription = getSubscription();
        OrderPreview orderStatus = subscription != null ? subscription.getOrderPreview() : null;
        // With no subscription the done check gets null.
        if (isOrderDone(subscription != null ? orderStatus : null)) {
            logger().log(".checkButtons hiding transmitSlider since OrderStatus is done, " + orderStatus, true);

            BaseUIUtil.setVisibleOrGone(m_previewButton, false);
            BaseUIUtil.setVisibleOrGone(m_cancelOrderButton, false);
            BaseUIUtil.setVisibleOrGone(m_transmitSlider, false);
        } else if (m_previewButton != null) {
            m_previewButton.setText(isOrderStatusMode() ? R.string.MODIFY : R.string.IMPACT_PREVIEW);
            adjustForcePreview();

            boolean isActive;

            if (isOrderStatusMode()) {
                isActive = dataHolder.hasValidOrderTypeAndTif() && orderStatus != null && orderStatus.isEditable();
            } else {
                isActive = !isEditMode() || dataHolder.isAmendable();
            }

            m_previewButton.setEnabled(isActive);

            if (m_transmitSlider != null) {
                m_transmitSlider.setEnabled(isActive);

                dataHolder.updateSliderLabel(m_transmitSlider);
            }

            boolean isCancellingOrder = dataHolder.isCancelling();
            boolean enableCancelButton = orderStatus != null && orderStatus.isCancelable()
                && isOrderStatusMode() && OrderStatus.cancellationAllowed(orderStatus.getStatus());

            BaseUIUtil.setVisibleOrGone(m_cancelOrderButton, !isCancellingOrder && enableCancelButton);
        }

        if (m_transmitSlider != null && getOrCreateSubscription().isOrderReady()) {
            m_transmitSlider.lock();
        } else {
            resetSliders();
        }

        // The disclosure button is looked up through the activity, not the bottom panel, and its
        // visibility is re-synced with the current order form on every check.
        final FragmentActivity activity = activity();
        final View crossCurrencyDisclosureButton = activity != null ? activity.findViewById(R.id.crossCurrencyDisclosureButton) : null;
        if (crossCurrencyDisclosureButton != null && subscription != null) {
            final BuyingPowerInfo orderForm = subscription.getOrderForm();
            final boolean isCrossCurrency = orderForm != null && Logger.isTrueOr(orderForm.getFxRateReceived(), false);
            BaseUIUtil.setVisibleOrGone(crossCurrencyDisclosureButton, isCrossCurrency);
            crossCurrencyDisclosureButton.setOnClickListener(v -> FaqLinkUtils.openFaqWithTagId("disclosure_auto_curr_conv", R.string.DISCLOSURE));
        }
    }

    @Override
    public void childNavigation(boolean b) {

    }

    /**
     * Bags (combos) are described by composite id plus local symbol; every other type uses
     * extendedSymbol, with null turned into an empty string.
     */
    public String contractDescription() {
        final SecurityType secType = SecurityType.fromCode(m_record.getSecType());
        Record r = record();
        return SecurityType.BAG.equals(secType) ? r.getCompositeId() + " " + r.getLocalSymbol() : StringUtils.orEmpty(extendedSymbol());
    }

    /**
     * Extends the base market-data columns with the ones this screen shows, plus the quote-info
     * bar's columns for the current snapshot eligibility. Greek columns and column F1 are
     * requested only for security types the option performance fragment accepts.
     */
    @Override
    public IntFlags createFlagHolders() {
        final IntFlags flags = super.createFlagHolders()
            .add(ColumnIds.COLUMN_R0)
            .add(ColumnIds.COLUMN_P0)
            .add(ColumnIds.COLUMN_N0)
            .add(ColumnIds.COLUMN_O0)
            .add(ColumnIds.COLUMN_L1)
            .add(ColumnIds.COLUMN_D1)
            .add(ColumnIds.COLUMN_O)
            .add(ColumnIds.COLUMN_N1)
            .add(ColumnIds.COLUMN_X1)
            .add(ColumnIds.COLUMN_V2)
            .add(ColumnIds.COLUMN_W)
            .merge(QuoteInfoPermissionBarLogic.getFlagsFor(isSnapshotRecordEligible()));

        if (ImpactOptPerfDetailFragment.allowForSecType(SecurityType.fromCode(m_record.getSecType()))) {
            flags.merge(ImpactOptionGreekView.GREEK_FLAGS).add(ColumnIds.COLUMN_F1);
        }

        return flags;
    }

    /**
     * Throws InvalidDataException when the data holder cannot build a valid order;
     * transmitOrderInternal turns that into a submit failure. The origin is set after creation so
     * every request carries it.
     */
    public OrderRequest createOrderRequest() throws InvalidDataException {
        final OrderRequest orderRequest = dataHolder().createOrder(record().getContractId().getConidEx(), orderId(), m_localOrderId, m_closePosition, m_partitionId);
        orderRequest.setOrigin(buildOrderOrigin());
        return orderRequest;
    }

    /**
     * Returns null without contract details. The message depends on whether the contract is
     * currently overnight. "Yes" ignores the tap once the fragment is gone and otherwise switches
     * to the enable flag stored in the bundle, so the bundle must hold that key. "No" reverts the
     * toggle and uses the rollback TIF rule stored there, if any.
     */
    @Override
    public AlertDialog createOvernightTradingSwitchDialog(final Bundle savedInstanceState) {
        final ContractDetailsBuilder contractDetails = contractDetails();

        if (contractDetails != null) {

            ConfirmDialogBuilder ovndTradingBuilder = new ConfirmDialogBuilder(getActivity(), 200, true, false);

            boolean isDisableOvernightTrading = contractDetails.conidEx().isOvernight();
            ovndTradingBuilder.setMessage(isDisableOvernightTrading ? R.string.DISABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE : R.string.ENABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE);
            ovndTradingBuilder.setPositive(AndroidResources.getString(R.string.YES), () -> {
                if (getActivityIfSafe() == null) {
                    logger().log(".createOvernightTradingSwitchDialog failed: fragment destroyed");
                    return;
                }
                final boolean isEnableOvernightTrading = savedInstanceState.getBoolean("zenralio.act.order.overnight_trading_enable_or_disable");
                switchOvernightTrading(isEnableOvernightTrading);
            });

            ovndTradingBuilder.setNegative(AndroidResources.getString(R.string.NO), () -> {
                revertOvernightTradingSwitchPosition(isDisableOvernightTrading, (OrderForm)savedInstanceState.getSerializable("zenralio.act.order.overnight_trading.rollback.tif"));
            });

            return ovndTradingBuilder;
        }
        return null;
    }

    /**
     * When the base logic does not handle the upgrade, the order is sent directly through
     * transmitOrderInternal. Either way it reports the upgrade as handled.
     */
    @Override
    public RoRwSwitchLogic2 createRoRwSwitchLogic() {
        return new RoRwSwitchLogic2(this) {
            @Override
            public String getLogTag() {
                return "ImpactOrderEditFragment.RoRwSwitchLogic";
            }

            @Override
            public boolean handleRoRwUpgrade(final Activity activity, final Intent upgradeIntent) {
                if (super.handleRoRwUpgrade(activity, upgradeIntent)) {
                    return true;
                }
                transmitOrderInternal();
                return true;
            }
        };
    }

    /**
     * A BaseActivity host supplies the key; any other host falls back to the base key.
     */
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        final @Nullable FragmentActivity activity = activity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).createSubscriptionKey();
        }
        return super.createSubscriptionKey();
    }

    /**
     * Wraps the price panel in this package's PricePanel type, not the app.pricepanel one held in
     * m_pricePanel. Returns null with no record; m_pricePanel may itself still be null at that
     * point.
     */
    @Override
    public UnderlyingPricePanel createUnderlyingPanel() {
        @Nullable final Record record = record();

        return record != null ? new zenralio.impact.orders.PricePanel(m_pricePanelContainer, m_pricePanel, record) : null;
    }

    @Override
    public String getNameForLog() {
        return "Impact Order edit";
    }

    /**
     * Does nothing without a root view or an existing ad fragment; otherwise it removes the
     * fragment and hides its container.
     */
    @Override
    public void hideOvernightTradingAd() {
        final Fragment overnightTradingAdFragment = getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG());
        final View rootView = getView();

        if (rootView != null && overnightTradingAdFragment != null) {
            getParentFragmentManager().
                      beginTransaction().
                      remove(overnightTradingAdFragment).
                      commit();

            final LinearLayout overnightTradingAdContainer = rootView.findViewById(R.id.OvernightTradingAdContainer);

            overnightTradingAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The restored state must be an ImpactOrderEditState, or the cast fails.
     */
    @Override
    public void initOrderEditState(Bundle savedInstanceState) {
        m_orderEditState = (ImpactOrderEditState) restoreOrderEditState(savedInstanceState);
    }

    @Override
    public boolean isEventContract() {
        return false;
    }

    /**
     * Snapshot data counts as eligible only while the record's availability is streaming. record()
     * must not be null here.
     */
    @Override
    public boolean isSnapshotRecordEligible() {
        return MktDataAvailability.isStreaming(record().getMktDataAvailability());
    }

    @Override
    public int listId() {
        return -1;
    }

    @Override
    public String loggerName() {
        return "ImpactOrderEditFragment";
    }

    @Override
    public void notifyRootContainerIfNeeded() {
    }

    /**
     * Returns true only when an open editor sheet was dismissed, so the back press is consumed
     * without leaving the screen.
     */
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        return activity != null && Oe2EditorBottomSheetDialog.dismissEditor(activity);
    }

    @Override
    public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
    }

    /**
     * Besides inflating and running the shared setup, it wires the recurring-investment banner.
     * When a subscription already exists, it shows the overnight ad and disclaimer straight away
     * instead of waiting for new rules.
     */
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.impact_order_entry, container, false);
        onBaseCreateViewGuarded(view, savedInstanceState);
        m_recInvAds = view.findViewById(R.id.recurring_investment_ads);
        m_recInvAdsText = view.findViewById(R.id.recurring_investment_ads_text);
        m_recInvAds.setOnClickListener((it)->{
            openRecurringInvestments();
        });

        ImpactOrderSubscription subscription = getSubscription();
        if (subscription != null) {
            addOvernightTradingAdIfNeeded(view, subscription.getOrderRules());
            showHSBCOrderDisclaimer(subscription.getDisclaimer());
        }

        BaseUIUtil.bindOptionalText((TextView) view.findViewById(R.id.disclaimer_link), null);
        return view;
    }

    @Override
    public void onDestroyGuarded() {
        super.onDestroyGuarded();
        if (m_contractClarificationLogic != null) m_contractClarificationLogic.destroy();
    }

    /**
     * The slider is released with the view because the view is discarded. It may be absent, hence
     * the check.
     */
    @Override
    public void onDestroyViewGuarded() {
        super.onDestroyViewGuarded();
        if (m_transmitSlider != null)
            m_transmitSlider.release();
    }

    /**
     * A done order can no longer be previewed or transmitted from this screen.
     */
    @Override
    public void onOrderDone(String message) {
        BaseUIUtil.setVisibleOrGone(m_previewButton, false);
        BaseUIUtil.setVisibleOrGone(m_transmitSlider, false);
    }

    /**
     * When post-trade display is allowed and enabled, it opens the post-trade activity with the
     * fragment's arguments plus order id, side and contract exchange. In every case the current
     * activity then finishes.
     */
    @Override
    public void onOrderSubmitted(Activity activity, Long orderId, String errorMsg) {
        BaseOrderEntryDataHolder dataHolder = dataHolder();
        if (allowPostTradeExperience() && PersistentSettings.settings.isPostTradeEnabled()) {
            Bundle extras = requireArguments();
            extras.putLong("zenralio.act.order.orderId", orderId);
            extras.putChar("zenralio.act.contractdetails.orderSide", dataHolder.side());
            extras.putString("zenralio.activity.conidExchange", m_record.getConidExch());
            Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getPostTradeActivityClass());
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Without a data holder it skips even the base resume work. When editing an existing order
     * whose preview holds order details, the editor is refilled from that order and checked for
     * completion before the usual recalculation and refresh.
     */
    @Override
    public void onPostResumeGuarded() {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null) return;

        super.onPostResumeGuarded();
        OrderPreview stat = getOrCreateSubscription().getOrderPreview();
        if (isOrderEditModeWithRecord() && stat instanceof OrderPreview.OrderDetails) {
            dataHolder.updateFromOrder(stat);
            checkOrderIsDone();
        }
        dataHolder.recalculateAll();
        dataHolder.refresh();
    }

    /**
     * Forwards valid sizes to the performance fragment, truncated to int and negated for sells
     * (2.7 sold gives -2). Logs an error when that fragment does not exist, for example for
     * combos.
     */
    public void onQuantityChanged(Double size) {
        if (!Logger.isNull(size) && Logger.isValid(size)) {
            final Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_PERFORMANCE_DETAILS);
            if (fragment != null) {
                int newSize = size.intValue();
                if (side() == 'S') newSize = -Math.abs(newSize);
                ((ImpactOptPerfDetailFragment) fragment).onSizeChanged(newSize);
            } else {
                logger().err(".onQuantityChanged gardeNor is null");
            }
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        setRecordListener(true);
        setSnapshotListenerIfNeeded();
    }

    /**
     * The data holder must exist here. Quantity mode is stored as the inverse of amount mode, and
     * the status-mode flag is stored as "enabled", which onViewCreatedGuarded reads back after
     * recreation.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        onBaseSaveInstanceGuarded(outState);
        m_orderEditState.setSide(m_side);
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        m_orderEditState.setQuantityMode(!dataHolder.isAmountMode());
        m_orderEditState.setOvernight(dataHolder.isOvernight());
        m_orderEditState.setEnabled(m_isOrderStatusMode);
        saveOrderDataDirtyFlags();
        outState.putParcelable("zenralio.act.order.edit_state", m_orderEditState);
    }

    /**
     * Order matters. The data holder and subscription come first, so the mode switch can
     * revalidate. The mode is then decided and the title holder created before setTitle runs
     * again. The bottom and price panels are built, the remaining views bound, the option and
     * combo sections set up, and finally the routing panel and privacy snackbar.
     */
    @Override
    public void onViewCreatedGuarded(View root, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(root, savedInstanceState);

        setDataHolder(new ImpactOrderEntryDataHolder(new ImpactOrderHost(this)));

        // A fresh screen takes the intent extra, defaulting to status mode; a recreated one uses
        // the saved flag, with no state meaning true. Even true has effect only through
        // isOrderStatusMode(), so a new order is never shown in status mode.
        final boolean isOrderStatus = savedInstanceState == null && m_intentData != null
            ? m_intentData.getBooleanExtra("impact.orderedit.orderstatus_mode", true)
            : (orderEditState() == null || orderEditState().getEnabled());

        isOrderStatusMode(isOrderStatus);

        setRecordListener(true);

        View titleView = root.findViewById(R.id.titlePanel);
        m_titleViewModel = new DualTitleHolder(titleView);
        m_titleViewModel.setBackListener(v -> {
            final Activity activity = getActivityIfSafe();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        setTitle();

        View orderTypeHolder = root.findViewById(R.id.orderTypeHolder);
        TextView label = orderTypeHolder.findViewById(R.id.RowLabel);

        String udlName = underlying();

        final PositionEventType side = PositionEventType.fromCode(side());

        // Buy uses the "buy at" string, sell and exchange use "sell at", each with an option/combo
        // variant; any other side shows just the underlying.
        if (side.isBuy()) {
            int labelRaw = R.string.IMPACT_BUY_AT;
            if (isOptOrCombo())
                labelRaw = R.string.IMPACT_BUY_AT_;
            label.setText(AndroidResources.getFormattedString(labelRaw, udlName));
        } else if (side.isSell() || side == PositionEventType.EXCHANGE) {
            int labelRaw = R.string.IMPACT_SELL_AT;
            if (isOptOrCombo())
                labelRaw = R.string.IMPACT_SELL_AT_;
            label.setText(AndroidResources.getFormattedString(labelRaw, udlName));
        } else {
            label.setText(udlName);
        }

        View qtyLabel = root.findViewById(R.id.qtyLabelHolder);
        m_qtyAdditionalLabel = qtyLabel.findViewById(R.id.AdditionalLabel);
        BaseUIUtil.setVisibleOrGone(m_qtyAdditionalLabel, false);

        View totalEstimateLabel = root.findViewById(R.id.LinearLayoutTotalEstimateHolder);
        // The total-estimate row exists only for options and combos. It starts at N/A with the
        // debit/credit badge hidden until refreshTotalEstimate has a valid result.
        if (!isOptOrCombo()) {
            BaseUIUtil.setVisibleOrGone(totalEstimateLabel, false);
        } else {
            m_totalEstimateValue = totalEstimateLabel.findViewById(R.id.TotalEstimateValue);
            m_totalEstimateValue.setText(AndroidResources.getString(R.string.N_A));
            m_debitCreditFlagLabel = totalEstimateLabel.findViewById(R.id.debit_credit_flag);
            BaseUIUtil.setVisibleOrGone(m_debitCreditFlagLabel, false);
        }

        // Hiding order template container
        root.findViewById(R.id.preset_applied).setVisibility(View.GONE);
        root.findViewById(R.id.preset_applied_error).setVisibility(View.GONE);

        View parentView = rootView();
        // Builds the bottom panel again now that the mode is settled; isOrderStatusMode(boolean)
        // already built it once above.
        initializeButtonsSubPanel(parentView);
        initializePricePanel(root);

        initUnderlyingPanelIfNeeded();

        final Activity activity = getActivity();

        // Rebinds the buying-power views by searching the whole activity, replacing the references
        // found in the bottom panel.
        m_buyingPowerAvailableValue = activity.findViewById(R.id.buyingPowerValueTextView);
        m_buyingPowerAvailableLabel = activity.findViewById(R.id.buyingPowerLabelTextView);

        View crypInfoLink = parentView.findViewById(R.id.tif_info_link);
        String secType = m_record != null ? m_record.getSecType() : null;

        if (crypInfoLink != null) {
            // The info link is shown and wired only for crypto; for other types it keeps its
            // layout visibility.
            if (SecurityType.isCrypto(SecurityType.fromCode(secType))) {
                crypInfoLink.setVisibility(View.VISIBLE);
                crypInfoLink.setOnClickListener(v -> FaqLinkUtils.openFaqWithTagId("crypto_buy_limit_info", 0));
            }
        }

        m_orderTypeDecorationContainer = parentView.findViewById(R.id.impact_oe_order_type_decoration);
        m_orderTypeDecorationLabel = parentView.findViewById(R.id.impact_oe_order_type_decor_text);
        m_orderTypeDecorationIcon = parentView.findViewById(R.id.impact_oe_order_type_decor_icon);

        // Hidden until refreshOrderTypeDecoration receives an order type.
        m_orderTypeDecorationContainer.setVisibility(View.GONE);

        m_fundsOnHoldContainer = parentView.findViewById(R.id.funds_on_hold_container);
        m_fundsOnHoldValue = parentView.findViewById(R.id.funds_on_hold_value);
        m_fundsOnHoldWarning = parentView.findViewById(R.id.funds_on_hold_warning);

        setWatermark();

        m_contractClarificationLogic = new ContractClarificationLogic(parentView, R.id.impact_oe_clarification_decoration);

        m_quoteInfoPermissionBarLogic = new QuoteInfoPermissionBarLogic(parentView, getRecordOrSnapshot(), isSnapshotRecordEligible(), QuoteInfoPermissionBarLogic.DEFAULT);

        View qiDataBarShadowView = parentView.findViewById(R.id.quote_info_and_permission_bar_holder);
        if (qiDataBarShadowView != null) {
            qiDataBarShadowView.setBackgroundColor(BaseUIUtil.getColorFromView(qiDataBarShadowView, android.R.attr.windowBackground));
        }

        m_optPerfDetailContainer = parentView.findViewById(R.id.impact_oe_opt_perf_detail);
        initOptPerfDetailSection(savedInstanceState);

        // A combo gets the legs section; its legs show once the record's trade flag is set.
        boolean isCombo = m_record.getConidEx().isCombo();
        // Only a fresh combo screen adds the legs fragment. commitNow makes it findable by tag at
        // once, so updateFromRecordImpl can forward record updates to it.
        if (savedInstanceState == null && isCombo) {
            // show combo legs
            Bundle arguments = new Bundle();
            arguments.putString("zenralio.activity.conidExchange", record().getConidExch());
            arguments.putParcelable("zenralio.contractdetails.data", m_contract);
            ImpactComboOrderLegsFragment fragment = new ImpactComboOrderLegsFragment();

            fragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction().add(R.id.combo_legs_container, fragment, TAG_COMBO_LEGS).commitNow();
        } else {
            BaseUIUtil.setVisibleOrGone(root.findViewById(R.id.combo_legs_container), false);
        }

        m_optionDividendView = parentView.findViewById(R.id.dividend_section);
        m_greekView = parentView.findViewById(R.id.greek_section);

        FaqLinkUtils.bindFaqLink(root.findViewById(R.id.infoSign), "options_greeks");

        ImpactOrderSubscription subscription = getSubscription();
        // When isIncompleteWithVdr() holds and the snapshot record exists but has no usable
        // snapshot, updates resume so the screen still gets data.
        if (subscription != null && isIncompleteWithVdr()) {
            Record snapshotRecord = getSnapshotRecord();
            if (snapshotRecord != null && !RecordSnapshotUtils.hasUsableSnapshot(snapshotRecord)) {
                subscription.resumeUpdates();
            }
        }

        m_directedStatusPanel = root.findViewById(R.id.directed_exchange_panel);
        m_directedStatusText = m_directedStatusPanel.findViewById(R.id.directed_exchange_text);

        // Uses the local mode value decided above rather than the getter.
        if (isOrderStatus) {
            updateDirectedStatusText(m_record);
        } else {
            m_directedStatusPanel.setVisibility(View.GONE);
        }

        new PrivacyModeSnackbar().showOnFragment(this, root.findViewById(R.id.coordinator));
    }

    @Override
    public void openOrderEditActivity(OrderEntry orderEntry, Double price) {

    }

    @Override
    public int overnightBannerLayoutId() {
        return R.layout.impact_order_entry_overnight_banner;
    }

    /**
     * Not supported on this screen; it only logs an error.
     */
    @Override
    public void processIbalgoConfig() {
        m_logger.err("processIbalgoConfig: NO IBALGO support");
    }

    @Override
    public void processIbalgoParameters() {
        m_logger.err("processIbalgoParameters: NO IBALGO support");
    }

    /**
     * Ignored once the activity is missing or dead. Otherwise the rules are applied for the side,
     * defaults for the rule type are loaded, and the views are refreshed and revalidated; then
     * clarification is requested. The cost-report button follows the current rule, and the
     * overnight ad is re-evaluated.
     */
    @Override
    public void processOrderRules(OrderRulesResponse response, char side) {
        if (getActivityIfSafe() == null) {
            logger().err(".processOrderRules ignored: activity is missing or dead");
            return;
        }
        dataHolder().applyOrderRules(response, side);
        updateFromDefaultData(response.getRulesType());
        dataHolder().refresh();
        dataHolder().updateValidationMessage();
        dataHolder().updateViews();
        requestClarification();

        CostReportInfo costReport = response.getCurrentRule();
        BaseUIUtil.setVisibleOrGone(m_ibkrCostImpactButton, costReport != null && costReport.allowsCostReport());
        addOvernightTradingAdIfNeeded(getView(), response);
    }

    /**
     * Runs on the UI thread. Empty or null text hides the estimate and its separator. Layouts with
     * a separate label put the text in the value view and format the label with an empty argument.
     * Layouts without one format the text into the value view itself. Any open editor sheet then
     * refreshes its own estimate.
     */
    public void refreshEstimateLabel(@Nullable final String estimateText) {
        runOnUiThread(() -> {
            BaseUIUtil.setVisibleOrGoneAll(StringUtils.isNotEmpty(estimateText), m_estimateContainer, m_estimateAndBuyingPowerSeparator);

            if (StringUtils.isNotEmpty(estimateText)) {
                boolean isCrypto = SecurityType.isCrypto(dataHolder().getSecurityType());
                int estimateLabel = getEstimateLabel(isCrypto);
                int estimateContentDescription = getEstimateContentDescription(isCrypto);
                if (m_estimateLabel != null) {
                    m_estimateValueLabel.setText(estimateText);
                    m_estimateLabel.setText(AndroidResources.getFormattedString(estimateLabel, ""));
                    m_estimateLabel.setContentDescription(AndroidResources.getFormattedString(estimateContentDescription, ""));
                } else {
                    m_estimateValueLabel.setText(AndroidResources.getFormattedString(estimateLabel, estimateText));
                    m_estimateValueLabel.setContentDescription(AndroidResources.getFormattedString(estimateContentDescription, estimateText));
                }
            }

            FragmentActivity activity = activity();
            if (activity != null) {
                Oe2EditorBottomSheetDialog.updateEstimateLabel(activity);
            }
        });
    }

    /**
     * The decoration shows only when an order type exists and the region flag is off. Limit and
     * stop use side-aware descriptions, market uses separate buy and sell strings, and any other
     * type leaves the text null. The icon always comes from the order type, and clarification is
     * requested afterwards.
     */
    public void refreshOrderTypeDecoration(@Nullable final Oe2OrderType orderType) {
        runOnUiThread(() -> {
            final boolean isOrderTypeDecorationEnabled = orderType != null && !FeatureFlags.isRegionEnabled();
            BaseUIUtil.setVisibleOrGone(m_orderTypeDecorationContainer, isOrderTypeDecorationEnabled);
            if (isOrderTypeDecorationEnabled) {
                final PositionEventType side = PositionEventType.fromCode(side());
                final String contractDescription = contractDescription();

                String contractDescryptionLabel = null;
                if (StringUtils.isSame(orderType, Oe2OrderType.LIMIT)) {
                    contractDescryptionLabel = AndroidResources.getFormattedString(R.string.IMPACT_LIMIT_ORDER_ENTRY_DESCRIPTION, side.getLabel(), contractDescription);
                } else if (StringUtils.isSame(orderType, Oe2OrderType.STOP)) {
                    contractDescryptionLabel = AndroidResources.getFormattedString(R.string.IMPACT_STOP_ORDER_ENTRY_DESCRIPTION, side.getLabel(), contractDescription);
                } else if (StringUtils.isSame(orderType, Oe2OrderType.MARKET)) {
                    if (side.isBuy()) {
                        contractDescryptionLabel = AndroidResources.getFormattedString(R.string.IMPACT_MARKET_BUY_ORDER_ENTRY_DESCRIPTION, contractDescription);
                    } else {
                        contractDescryptionLabel = AndroidResources.getFormattedString(R.string.IMPACT_MARKET_SELL_ORDER_ENTRY_DESCRIPTION, contractDescription);
                    }
                }

                m_orderTypeDecorationLabel.setText(contractDescryptionLabel);
                m_orderTypeDecorationIcon.setImageResource(orderType.getIconResource(m_orderTypeDecorationIcon.getContext()));
                requestClarification();
            }
        });
    }

    /**
     * Shows the options/combo total as price × quantity × multiplier. It needs the row, data
     * holder, rules and record, or it returns. A missing or invalid ask or bid becomes MAX_VALUE
     * for buys and MIN_VALUE for sells, so it never wins the min or max below.
     */
    public void refreshTotalEstimate() {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (m_totalEstimateValue == null || dataHolder == null)
            return;
        OrderRulesResponse rules = dataHolder.getOrderRules();
        Record r = record();

        if (rules == null || r == null)
            return;

        final boolean isBuyMode = PositionEventType.fromCode(side()).isBuy();
        Double eAsk = OrderUtils.parsePriceForResponse(r.getAskPrice(), rules);
        Double adjustedAsk = OrderRulesResponse.adjustForMultiple(eAsk, rules);
        double ask = Logger.valueOrDefault(adjustedAsk, isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE);

        Double eBid = OrderUtils.parsePriceForResponse(r.getBidPrice(), rules);
        Double adjustedBid = OrderRulesResponse.adjustForMultiple(eBid, rules);
        double bid = Logger.valueOrDefault(adjustedBid, isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE);

        if (!Logger.isValid(ask))
            ask = isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE;

        if (!Logger.isValid(bid))
            bid = isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE;

        double basedPrice = Double.MAX_VALUE;
        final Order order = dataHolder.getOrder();
        if (!Order.isEmpty(order)) {
            if (StringUtils.isSame(order.getOrderTypeCode(), OrderTypeToken.LIMIT)) {
                double lmtPrice = Logger.valueOrDefault(OrderRulesResponse.adjustForMultiple(dataHolder.getLimitPriceValue(), rules), isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE);
                // A buy uses the lowest of limit, bid and ask; a sell uses the highest, with an
                // invalid limit treated as 0. Example: buy limit 2.50, bid 2.40, ask 2.60 gives
                // 2.40, and with quantity 3 and multiplier "100" the result is 2.40 × 3 × 100 =
                // 720.
                basedPrice = isBuyMode ? Math.min(lmtPrice, Math.min(bid, ask)) : Math.max(Logger.isValid(lmtPrice) ? lmtPrice : 0.0, Math.max(bid, ask));
            } else if (StringUtils.isSame(order.getOrderTypeCode(), OrderTypeToken.MARKET)) {
                // use only one side price (buy -> ask, sell -> bid)
                basedPrice = isBuyMode ? ask : bid;
            } else if (StringUtils.isSame(order.getOrderTypeCode(), OrderTypeToken.STOP)) {
                double stopPrice = Logger.valueOrDefault(OrderRulesResponse.adjustForMultiple(dataHolder.getStopPriceValue(), rules), isBuyMode ? Double.MAX_VALUE : Double.MIN_VALUE);
                // Stop orders follow the same rule as limit orders, with the stop price in place
                // of the limit. Other order types keep MAX_VALUE as the base price.
                basedPrice = isBuyMode ? Math.min(stopPrice, Math.min(bid, ask)) : Math.max(Logger.isValid(stopPrice) ? stopPrice : 0.0, Math.max(bid, ask));
            }
        }

        Double editorNumber = dataHolder.getOrderQuantity();

        final String multiple = getMultiplier();
        double result = Double.MAX_VALUE;
        // The result stays at MAX_VALUE unless price and quantity pass Logger.isValid and a
        // multiplier string is present. The quantity is unboxed, so the data holder must return a
        // number.
        if (Logger.isValid(basedPrice) && Logger.isValid(editorNumber.doubleValue()) && StringUtils.isNotEmpty(multiple))
            result = basedPrice * editorNumber.doubleValue() * NumberUtils.parseLong(multiple);

        // Results that fail the validity check or are NaN show N/A and hide the badge; otherwise
        // the amount is formatted with the rules' currency.
        if (!Logger.isValid(result) || Logger.isNaN(result)) {
            m_totalEstimateValue.setText(AndroidResources.getString(R.string.N_A));
            BaseUIUtil.setVisibleOrGone(m_debitCreditFlagLabel, false);
        } else {
            String formatted = OrderUtils.formatAmountWithCurrency(rules, true, result, ESTIMATE_FORMAT, "");
            m_totalEstimateValue.setText(formatted);
            BaseUIUtil.setVisibleOrGone(m_debitCreditFlagLabel, true);
            if (m_debitCreditFlagLabel != null) {
                // Debit or credit is chosen from the side and the result's value; anything that is
                // not DEBIT gets the credit text and colours.
                BaseUIUtil.DebitCreditTip debitCreditTip = BaseUIUtil.getDebitCreditTip(isBuyMode ? 'B' : 'S', Double.valueOf(result));
                if (debitCreditTip == BaseUIUtil.DebitCreditTip.DEBIT) {
                    m_debitCreditFlagLabel.setText(R.string.DEBIT);
                    m_debitCreditFlagLabel.setBackgroundResource(R.drawable.min_investment_debit_bg);
                    m_debitCreditFlagLabel.setTextColor(BaseUIUtil.getColorFromView(m_debitCreditFlagLabel, R.attr.common_red_100));
                } else {
                    m_debitCreditFlagLabel.setBackgroundResource(R.drawable.min_investment_credit_bg);
                    m_debitCreditFlagLabel.setTextColor(BaseUIUtil.getColorFromView(m_debitCreditFlagLabel, R.attr.buy_blue_100));
                    m_debitCreditFlagLabel.setText(R.string.CREDIT);
                }
            }
        }
    }

    /**
     * Shown only when the record or snapshot has a crypto label. This needs
     * m_contractClarificationLogic, which is created in onViewCreatedGuarded.
     */
    public void requestClarification() {
        final String label = getRecordOrSnapshot().getCryptoLabel();
        if (StringUtils.isNotEmpty(label)) {
            m_contractClarificationLogic.show(record().contractKey(), ContractClarificationOrigin.ORDER);
        }
    }

    /**
     * Posted to the UI thread because checkButtons and other callers may run elsewhere.
     */
    @Override
    public void resetSliders() {
        runOnUiThread(() -> {
            if (m_transmitSlider != null)
                m_transmitSlider.reset();
        });
    }

    /**
     * Runs on the UI thread and assumes the buying-power views exist. The disclosure button
     * follows the FX-rate flag, with null counting as false.
     */
    public void setBuyingPowerAvailableFunds(final BuyingPowerInfo buyingPower) {
        runOnUiThread(() -> {
            Pair<?, ?> misAvailable = buyingPower.getValues(record());
            m_buyingPowerAvailableValue.setText((CharSequence) misAvailable.getSecond());
            m_buyingPowerAvailableLabel.setText((CharSequence) misAvailable.getFirst());

            BaseUIUtil.setVisibleOrGone(m_disclosureBtn, Logger.isTrueOr(buyingPower.getFxRateReceived(), false));
        });
    }
    /**
     * The holder is set and initialised first, then the subscription is created so it sees the
     * holder, and only then is the holder marked initialized.
     */
    public void setDataHolder(@NotNull final ImpactOrderEntryDataHolder dataHolder) {
        setAndInitDataHolder(dataHolder);
        getOrCreateSubscription();
        dataHolder.setInitialized(true);
    }

    /**
     * With text, the container shows only if the feature flag is enabled (defaulting to true), and
     * the compliance annotation is bound. Empty or null text hides it.
     */
    public void setFundsOnHold(final String fundsOnHoldText, @Nullable final ComplianceAnnotationInfo complianceAnnotationInfo) {
        runOnUiThread(() -> {
            if (StringUtils.hasText(fundsOnHoldText)) {
                BaseUIUtil.setVisibleOrGone(m_fundsOnHoldContainer, FeatureFlags.FUNDS_ON_HOLD.isEnabled(true));
                m_fundsOnHoldValue.setText(fundsOnHoldText);
                ComplianceAnnotationHelper.bindAnnotation(complianceAnnotationInfo, m_fundsOnHoldContainer, m_fundsOnHoldWarning, "OrderEntry", R.string.FUNDS_ON_HOLD_FAQ_TITLE);
            } else {
                m_fundsOnHoldContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignored when no data holder exists yet.
     */
    public void setOrderSize(double quantity) {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder != null) {
            dataHolder.setQuantityValue(quantity);
        }
    }

    /**
     * Shows the response's HTML message only when it is non-empty, the region flag is on and the
     * screen is not in status mode. This class only ever makes the view visible.
     */
    public void showHSBCOrderDisclaimer(@Nullable final CqeResponse response) {
        if (response == null || !StringUtils.isNotEmpty(response.getMessage()) || !FeatureFlags.isRegionEnabled() || isOrderStatusMode()) return;

        final View root = getView();

        if (root != null) {
            final TextView disclaimerView = root.findViewById(R.id.hsbc_order_disclaimer);

            disclaimerView.setText(Html.fromHtml(response.getMessage()));
            disclaimerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validation errors become the subscription's message state. Otherwise the read-write upgrade
     * is started and submitting is enabled; the actual send happens in the upgrade handler from
     * createRoRwSwitchLogic.
     */
    @Override
    public void transmitOrder() {
        final ImpactOrderEntryDataHolder dataHolder = dataHolder();
        final ImpactOrderSubscription subscription = getSubscription();

        if (dataHolder != null && subscription != null) {
            final String errorMessage =  dataHolder.buildValidationErrors().toString();
            if (StringUtils.isNotEmpty(errorMessage)) {
                subscription.setMessageState(errorMessage);
            } else {
                roRwSwitchLogic().upgradeToRw(null);
                subscription.setSubmitEnabled(true);
            }
        }
    }

    /**
     * Prefers the record's contract details. Without them it uses the fragment's contract details,
     * falling back from underlying to symbol, so this never returns null.
     */
    public String underlying() {
        ContractDetails contractDetails = record().getContractDetail();
        String udlS = null;
        if (contractDetails != null) {
            udlS = contractDetails.getUnderlying();
        } else {
            udlS = contractDetails().getUnderlying();
            if (!StringUtils.isNotEmpty(udlS))
                udlS = contractDetails().getSymbol();
        }
        return StringUtils.orEmpty(udlS);
    }

    @Override
    public void updateContactOrders() {

    }

    /**
     * Runs for each market-data record. It logs the data mode in debug builds, switches once to
     * snapshot mode on streaming data, and hides dividends for indicative-only data. It then
     * pushes the record into the price panel, data holder, title, multiplier label, total
     * estimate, option sections, combo legs, routing panel, ads and quote bar.
     */
    @Override
    @SuppressWarnings("DuplicatedCode")
    public void updateFromRecordImpl(final Record record) {
        super.updateFromRecordImpl(record);
        final String md = record.getMktDataAvailability();

        if (AppConfig.isDebugEnabled()) {
            boolean isResponseBasedMode = isIncompleteWithVdr();
            if (isResponseBasedMode) {
                m_logger.debug("Market Data Availability=" + md + ". Order entry md mode: free snapshot");
            } else if (MktDataAvailability.isPreviousClose(md)) {
                m_logger.debug("Market Data Availability=" + md + ". Order entry md mode: paid snapshot");
            } else if (MktDataAvailability.isPreviousCloseDelayed(md)) {
                m_logger.debug("Market Data Availability=" + md + ". Order entry md mode: consolidated stream");
            }
        }

        // The first streaming record pauses the subscription's own updates and attaches the
        // snapshot listener; m_snapshotMode keeps this from repeating.
        if (!m_snapshotMode && MktDataAvailability.isStreaming(md)) {
            m_snapshotMode = true;
            setSnapshotListenerIfNeeded();
            ImpactOrderSubscription subscription = getSubscription();
            if (subscription != null) {
                subscription.pauseUpdates();
            }
        }

        boolean indicativeOnly = MktDataAvailability.isIndicativeOnly(record.getMktDataAvailability());
        BaseUIUtil.setVisibleOrGone(m_optionDividendView, !indicativeOnly);

        if (m_pricePanel != null) {
            m_pricePanel.updateFromRecord(record);
            m_pricePanel.setTitle(underlying());
        }

        if (dataHolder() != null) {
            dataHolder().updateFromRecord();
        }
        updateRecentlyVisited(record);
        setTitle();

        final String multiple = getMultiplier();
        // A multiplier such as "100" shows the quantity hint formatted with it; without one the
        // hint is hidden.
        boolean hasMultiple = StringUtils.isNotEmpty(multiple);
        BaseUIUtil.setVisibleOrGone(m_qtyAdditionalLabel, hasMultiple);
        if (hasMultiple && m_qtyAdditionalLabel != null) {
            m_qtyAdditionalLabel.setText(AndroidResources.getFormattedString(R.string.SHARES_X, multiple));
        }
        refreshTotalEstimate();
        // Null bundle: a section already shown only updates its visibility, but one becoming
        // eligible now is set up with a new child fragment.
        initOptPerfDetailSection(null);
        m_greekView.bind(record);
        final Fragment comboLegs = getChildFragmentManager().findFragmentByTag(TAG_COMBO_LEGS);
        if (comboLegs instanceof ImpactComboOrderLegsFragment) {
            ((ImpactComboOrderLegsFragment) comboLegs).updateUiFromRecordImpl(record);
        }

        if (isOrderStatusMode()) {
            updateDirectedStatusText(m_record);
        } else {
            m_directedStatusPanel.setVisibility(View.GONE);
        }

        updateRecurringInvestmentAds(record);

        if (m_quoteInfoPermissionBarLogic != null) {
            m_quoteInfoPermissionBarLogic.update(record);
        }
    }

    /**
     * The banner text is HTML formatted with the record's composite id; the banner views must
     * already be bound.
     */
    @Override
    public void updateRecurringInvestmentAds(final Record r) {
        if (showRecurringInvestmentAds(r)) {
            m_recInvAdsText.setText(Html.fromHtml(AndroidResources.getFormattedString(R.string.RI_ORDER_ADS_3,r.getCompositeId()), 0));
            m_recInvAds.setVisibility(View.VISIBLE);
        } else {
            m_recInvAds.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the global record up by the current record's symbol; m_pricePanel must already exist.
     */
    public void updateSnapshotButton() {
        Record record = AppConfig.getInstance().findRecord(m_record.getSymbol());
        m_pricePanel.bindSnapshot(record);
    }

    /**
     * Dividend binding is posted to the UI thread after the base update.
     */
    @Override
    public void updateUiFromUnderlyingRecord(final Record record) {
        super.updateUiFromUnderlyingRecord(record);

        runOnUiThread(() -> m_optionDividendView.bind(record));
    }

}
