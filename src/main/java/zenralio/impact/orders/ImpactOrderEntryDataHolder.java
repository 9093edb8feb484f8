/*
 * Holds the editors of an order ticket: account, order type, time in force, market hours, amount,
 * quantity, limit price and stop price. It turns their values into order requests, order-rules
 * requests and parcelable order data. Every editor reports edits through one shared callback that
 * leads to onEditorValueChanged, which reruns visibility, validation, conversion and button
 * checks. Order-rules responses and previews come back through applyOrderRules,
 * onOrderRulesResponse and onOrderPreview, which push new values into the editors. Edits are
 * ignored until setInitialized(true) is called, and for crypto contracts the amount and quantity
 * editors are kept converted into each other.
 */
package zenralio.impact.orders;

import androidx.core.widget.NestedScrollView;
import app.resources.ids.StringIds;
import zenralio.shared.activity.orders.OrderContext;
import zenralio.shared.orders.OrderStatus;
import utils.FeaturesHelper;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zenralio.activity.base.BaseActivity;
import account.AccountSelectionListener;
import zenralio.shared.account.ExpandableAllocationDisplayMode;
import zenralio.shared.account.oe2.Oe2AccountBottomSheetDialogFragment;
import zenralio.shared.activity.orders.BaseOrderEntryDataHolder;
import zenralio.shared.activity.orders.CryptoDisplayRule;
import zenralio.shared.activity.orders.EntryEditorBuilder;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.activity.orders.OrderEditor;
import zenralio.shared.activity.orders.OrderEntryPage;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.OrderSubscriptionLogic2;
import zenralio.shared.activity.orders.OrderPreviewHelper;
import zenralio.shared.activity.orders.oe2.MarketHours;
import zenralio.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;
import zenralio.shared.activity.orders.oe2.Oe2OrderType;
import zenralio.shared.app.DefaultTradeAccountManager;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.ui.component.TwsSlider;
import zenralio.shared.util.BaseUIUtil;

import orderentry.AccountEntryEditor;
import orderentry.AmountEditor;
import app.order.entry.FilledValueOrderItem;
import app.order.entry.ImpactOrderTypeInput;
import orderentry.LimitPriceEditor;
import orderentry.MarketHoursEditor;
import app.order.entry.NumericEntryEditor;
import app.order.entry.OrderEditorBase;
import app.order.entry.OrderEntryEditor;
import orderentry.OrderStatusDetailsSection;
import orderentry.OrderStatusSection;
import orderentry.QuantityEditor;
import orderentry.StopPriceEditor;
import orderentry.TifEditor;

import orderform.EditorTypeArgs;
import orderform.OrderEntryDataSource;
import orderform.OrderFormView;

import app.resources.AndroidResources;

import app.contracts2.SecurityType;

import control.AppConfig;
import control.AppLocale;
import control.PositionEventType;
import control.PriceValue;
import control.Record;

import account.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import messages.InvalidDataException;

import orders.CostReportInfo;
import orders.Order;
import orders.OrderConstants;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.QuantityFormat;
import orders.OrderForm;

import org.json.JSONObject;

import dialogs.ClipboardUtil;

import utils.Logger;
import utils.OptionalValue;

import logging.Disclosure;

import strings.StringUtils;

public class ImpactOrderEntryDataHolder extends BaseOrderEntryDataHolder implements OrderEntryDataSource {

    /**
     * Used only by decorateOrderType, to record the failures it catches without rethrowing.
     */
    public final Disclosure log = new Disclosure("ImpactOrderEntryDataHolder");
    /**
     * Replaced in onOrderPreview only by a preview of the OrderDetails subtype, so a preview of
     * another type, or a null one, leaves the previous value in place.
     */
    public OrderPreview.OrderDetails lastOrderRules;
    /**
     * Written by updateValidationMessage and updateConvertedValueMessage and read by the editor
     * listener's getValidationMessage; volatile, so a read on another thread sees the latest
     * write.
     */
    public volatile String validationMessage;
    /**
     * Set in updateValidationMessage and read by updateFromRecord, which reruns the validation
     * message for non-crypto contracts only while this flag is false.
     */
    public final AtomicBoolean pricesUnavailable = new AtomicBoolean(false);
    /**
     * Resolved once when the class loads and passed to OrderUtils.formatQuantity as its
     * placeholder text.
     */
    public static final String NOT_AVAILABLE_TEXT = AndroidResources.getString(zenralio.app.R.string.N_A);

    /**
     * Built once in the constructor and handed to every newly created editor sheet, so all sheets
     * share one instance and its currentEditor highlight state.
     */
    public final OrderFormView editorListener;

    /**
     * Source of views, record, subscription and lock state, and receiver of every change
     * notification this holder sends.
     */
    public final ImpactOrderHost orderEntryHost;

    public final AccountEntryEditor accountEditor;

    public final ImpactOrderTypeInput orderTypeEditor;
    public final TifEditor tifEditor;
    public final MarketHoursEditor marketHoursEditor;
    public final AmountEditor amountEditor;
    public final QuantityEditor quantityEditor;
    public final LimitPriceEditor limitPriceEditor;
    public final StopPriceEditor stopPriceEditor;
    /**
     * The two secondary fields hold the same value, and so do the two accent fields; each pair of
     * getters returns one color.
     */
    public final int secondaryTextColor;
    public final int secondaryColor;
    public final int accentColor;
    public final int primaryAccentColor;

    /**
     * These three are copied from the host once at construction, so later changes on the host are
     * not seen here.
     */
    public final String orderOriginValue;
    public final boolean closePosition;
    public final boolean closeSide;

    /**
     * Reads the host flags and colors, builds each editor against its container view and its
     * spinner or field ids, registers them, then tidies sheets left from an earlier instance. The
     * managedOrderChangeCallback and accountSelectionCallback fields are declared further down,
     * but Java runs field initializers before the constructor body, so both are already non-null
     * here.
     */
    public ImpactOrderEntryDataHolder(ImpactOrderHost orderEntryHost) {
        super(orderEntryHost);

        this.orderEntryHost = orderEntryHost;
        Activity activity = orderEntryHost.getActivity();
        closePosition = orderEntryHost.isClosePosition();
        closeSide = orderEntryHost.isCloseSide();
        orderOriginValue = orderEntryHost.orderOrigin();
        Activity context = orderEntryHost.getActivity();
        secondaryTextColor = ContextCompat.getColor(activity,
                zenralio.app.R.color.impact_button_secondary_text_color_selector);
        secondaryColor = secondaryTextColor;
        accentColor = BaseUIUtil.getCachedColor(context, zenralio.app.R.attr.impact_accent);
        primaryAccentColor = accentColor;

        // Each editor gets managedOrderChangeCallback, so every edit reaches onEditorValueChanged.
        // The account editor's container is looked up through the activity rather than through the
        // host.
        accountEditor = new AccountEntryEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.getActivity().findViewById(zenralio.app.R.id.account_label_container)).activity(activity)
                .callback(managedOrderChangeCallback).spinner(zenralio.app.R.id.SpinnerAccount)
                .label(zenralio.app.R.id.accountTextPrimary) .primary(true) );

        orderTypeEditor = new ImpactOrderTypeInput(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.orderTypeHolder)).activity(orderEntryHost.getActivity())
                .callback(managedOrderChangeCallback).spinner(zenralio.app.R.id.SpinnerOType)
                .valueText(zenralio.app.R.id.TextViewOTypeValue).label(zenralio.app.R.id.SpinnerOrdTypeLabel) );

        tifEditor = new TifEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutTIFHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback).spinner(zenralio.app.R.id.SpinnerTIF)
                .valueText(zenralio.app.R.id.TextViewTIFValue).label(zenralio.app.R.id.SpinnerTifLabel) );

        marketHoursEditor = new MarketHoursEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutMarketHoursHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback)
                .spinner(zenralio.app.R.id.SpinnerMarketHours).valueText(zenralio.app.R.id.TextViewMarketHoursValue)
                .label(zenralio.app.R.id.SpinnerMarketHoursLabel) );

        amountEditor = new AmountEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutAmountHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback).editor(zenralio.app.R.id.AmountEditor)
                .valueText(zenralio.app.R.id.TextViewAmountValue).plusButton(zenralio.app.R.id.AmountPlus)
                .minusButton(zenralio.app.R.id.AmountMinus) );

        quantityEditor = new QuantityEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutQTYHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback).editor(zenralio.app.R.id.QtyEditor)
                .valueText(zenralio.app.R.id.TextViewQTYValue).plusButton(zenralio.app.R.id.QtyPlus)
                .minusButton(zenralio.app.R.id.QtyMinus) );

        limitPriceEditor = new LimitPriceEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutLimitHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback)
                .editor(zenralio.app.R.id.LmtPriceEditor).valueText(zenralio.app.R.id.TextViewLimitValue)
                .plusButton(zenralio.app.R.id.LmtPricePlus).minusButton(zenralio.app.R.id.LmtPriceMinus) );

        stopPriceEditor = new StopPriceEditor(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.LinearLayoutStopHolder))
                .activity(orderEntryHost.getActivity()).callback(managedOrderChangeCallback).editor(zenralio.app.R.id.StopPriceEditor)
                .valueText(zenralio.app.R.id.TextViewStopValue).plusButton(zenralio.app.R.id.StopPricePlus)
                .minusButton(zenralio.app.R.id.StopPriceMinus) );

        // Registering with add makes each editor part of this holder's own iteration, which
        // hasModifiedEditors and finishEditing walk.
        add(accountEditor);

        add(orderTypeEditor);
        add(tifEditor);
        add(marketHoursEditor);
        add(amountEditor);
        add(quantityEditor);
        add(limitPriceEditor);
        add(stopPriceEditor);

        // The status and filled-value sections are built without a callback, so they report no
        // edits.
        add(new OrderStatusDetailsSection(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.order_status_details_holder))
                .activity(activity))
        );
        add(new FilledValueOrderItem(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.order_filled_holder))
                .activity(activity)));
        add(new OrderStatusSection(this, new EntryEditorBuilder()
                .container(orderEntryHost.findViewById(zenralio.app.R.id.order_status_holder))
                .activity(activity)));


        // Created only after all the editors exist, because the listener's methods read them.
        editorListener = createEditorListener();

        // An editor sheet that survived from an earlier holder is dismissed, because its listener
        // belongs to that holder. The account sheet is kept, but its listener is pointed at this
        // holder's accountSelectionCallback.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("OrderEntryEditorBottomSheetDialog");
            if(fragment instanceof Oe2EditorBottomSheetDialog) {
                ((Oe2EditorBottomSheetDialog) fragment).dismiss();
            }
            Oe2AccountBottomSheetDialogFragment.Companion.reattachListener(fragmentManager, accountSelectionCallback);
        }
    }

    /**
     * Besides the base behavior, locks the account editor, which updateReadOnlyState never
     * touches.
     */
    @Override
    public void disableEditing() {
        super.disableEditing();

        accountEditor.setReadOnly(true);

    }

    /**
     * True only for the stop token; a null order counts as not a stop order.
     */
    @Override
    public boolean isStopOrderType() {
        Order order = getOrder();
        return (order != null && StringUtils.equals(order.getToken(), OrderTypeToken.STOP));
    }

    /**
     * Both editors must accept their current holders; a valid order type paired with a TIF the
     * editor rejects gives false.
     */
    public boolean hasValidOrderTypeAndTif() {
        OrderParamValueHolder orderTypeValueHolder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
        OrderParamValueHolder tifValue = (OrderParamValueHolder) tifEditor.getValueHolder();
        return orderTypeEditor.isValid(orderTypeValueHolder) && tifEditor.isValid(tifValue);
    }

    /**
     * Edits that arrive while isEnabled is false, for example before setInitialized(true), are
     * logged and dropped instead of being processed.
     */
    public final OrderEditor.ManagedOrderChangeCallback managedOrderChangeCallback = new OrderEditor.ManagedOrderChangeCallback() {

        @Override
        public void onChange(Object sender, Object value) {
            if (isEnabled()) {
                onEditorValueChanged(sender, value);
            } else {
                Logger.log("ImpactOrderEntryDataHolder.ManagedOrderChangeCallback ignored " + sender + "|value" + value, true);
            }
        }
    };

    /**
     * Used by the account bottom sheet and by the automatic choice in applyOrderRules. The editor
     * is always set, even to null or an undefined account, but the host hears of the change only
     * for a defined account.
     */
    public final AccountSelectionListener accountSelectionCallback = new AccountSelectionListener() {

        @Override
        public void accountSelected(Account result) {
            accountEditor.setValue(new OrderParamValueHolder(result));
            if (result != null && !Account.isUndefined(result)) {
                orderEntryHost.onAccountChanged(result);
            }
        }

        @Override
        public void onDismiss() {
        }

        // The names come from the current order rules, so the sheet lists the accounts those rules
        // allow.
        @Override
        public List getAccountNames() {
            return OrderUtils.getAccountDisplayNames(ImpactOrderEntryDataHolder.this.orderRules());
        }
    };

    /**
     * Asks the host for order-type rules only when a shown limit or stop field is still empty.
     * Switching to a limit order with a blank limit price sends the request; with a limit price
     * already filled in, nothing is sent.
     */
    public final void requestOrderTypeRules() {
        if (hasVisibleUnfilledPrice()) {
            orderEntryHost.requestOrderRules(OrderRulesType.ORDER_TYPE_CHANGE);
        }
    }

    private boolean hasVisibleUnfilledPrice() {
        return (limitPriceEditor.isDisplayed() && !limitPriceEditor.hasValue())
                || (stopPriceEditor.isDisplayed() && !stopPriceEditor.hasValue());
    }

    /**
     * Central handler for every editor change. The steps below are gated by which editor sent the
     * change, but the refresh block in the middle runs on every change. That block keeps buttons,
     * clarification, the TIF warning, read-only state, market-hours visibility and the summary in
     * step with any edit.
     */
    public final void onEditorValueChanged(Object changeComponent, Object value) {
        boolean isOTypeChanged = changeComponent == orderTypeEditor;
        // An order-type change can flip crypto amount mode and change which price rows show. It
        // also resets the TIF to its default.
        if (isOTypeChanged) {
            applyCryptoDisplayRule();
            updateEditorsVisibility();
            decorateOrderType();
            updateEditorModes();
            tifEditor.resetToDefault();
            // Rules are requested again only when rules already exist and nothing besides order
            // type, quantity, amount and market hours was modified, so a TIF or price the user
            // edited is not replaced. runWhenReady defers the request.
            if (hasOrderRules() && !hasModifiedEditors(true, true, true, false)) {
                runWhenReady(() -> this.requestOrderTypeRules());
            }
        }

        boolean isTifChanged = changeComponent == tifEditor;
        // For a market-hours change the overnight flag is the new value itself. For a TIF change
        // it comes from the new TIF's type, and the previous TIF is passed along to the
        // confirmation.
        if (changeComponent == marketHoursEditor
                && value instanceof OrderParamValueHolder) {
            OrderParamValueHolder holder = (OrderParamValueHolder) value;
            boolean overnight = holder.getValue() == MarketHours.OVERNIGHT;
            confirmOvernightToggle(overnight, null);
        } else if (isTifChanged) {
            OrderParamValueHolder holder = (OrderParamValueHolder)
                    tifEditor.getPreviousValueHolder();
            // Either TIF may be null; a null new TIF counts as not overnight.
            OrderForm oldTif = holder != null ? (OrderForm) holder.getValue() : null;

            OrderForm newTif = value != null ?
                    (OrderForm) ((OrderParamValueHolder) value).getValue() : null;
            boolean overnightTif = newTif != null && OrderConstants.isOvernight(newTif.getType());
            confirmOvernightToggle(overnightTif, oldTif);
        }

        boolean isQuantityChanged = changeComponent == quantityEditor;

        boolean isEditingLatestPrice = changeComponent == limitPriceEditor;
        // Only order type, quantity and limit price change the validation message, so only those
        // senders refresh it.
        if (isOTypeChanged || isQuantityChanged || isEditingLatestPrice) {
            updateValidationMessage();
        }

        // The amount editor is included here because updateFromEditor converts it into quantity;
        // updateFromEditor does nothing for non-crypto contracts.
        if (isOTypeChanged || isQuantityChanged
                || (changeComponent == amountEditor) || isEditingLatestPrice) {
            updateFromEditor(changeComponent);
        }

        orderEntryHost.checkButtons();
        orderEntryHost.requestClarification();
        if(tifEditor != null) {
            tifEditor.refreshWarning();
        }
        updateReadOnlyState();
        if(marketHoursEditor != null) {
            marketHoursEditor.refreshVisibility();
        }
        updateOrderSummary();
        // A stop price change also refreshes the total estimate, though it does not refresh
        // validation.
        if (isOTypeChanged || isQuantityChanged
                || isEditingLatestPrice || (changeComponent == stopPriceEditor)) {
            orderEntryHost.refreshTotalEstimate();
        }
        // The quantity and TIF notifications run last, after the editors and the summary have been
        // updated.
        if (isQuantityChanged) {
            notifyQuantityChanged();
        }
        if (isTifChanged) {
            onOrderParamsChanged();
        }
    }

    /**
     * The default account comes from the trade account manager, resolved against the current order
     * rules. The sheet lists all accounts in the order-placement chooser mode and reports the pick
     * to accountSelectionCallback.
     */
    public final void showAccountSheet(FragmentManager fragmentManager, DefaultTradeAccountManager manager) {
        DefaultTradeAccountManager.AccountHolder accountHolder = manager.resolveAccount(OptionalValue.of(getOrderRules()));
        Oe2AccountBottomSheetDialogFragment.showIfNeeded(
                fragmentManager,
                new Oe2AccountBottomSheetDialogFragment.Builder()
                        .selectedAccount(OptionalValue.ofNullable(getAccount()))
                        .defaultAccount(OptionalValue.ofNullable(accountHolder.getAccount()))
                        .accounts(accountHolder.getAccounts())
                        .showAll(true)
                        .displayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)
                        .forOrderPlacement(true),
                accountSelectionCallback);
    }

    /**
     * Method to notify the change in quantity.
     */
    public final void notifyQuantityChanged() {
        // Always reads the quantity editor, never the amount editor, and sends null when there is
        // no holder or no value.
        OrderParamValueHolder orderParamValueHolder =
                quantityEditor != null ?
                        (OrderParamValueHolder) quantityEditor.getValueHolder() : null;
        Double quantity = orderParamValueHolder != null ?
                (Double) orderParamValueHolder.getValue() : null;
        orderEntryHost.onQuantityChanged(quantity);
    }

    /**
     * The flag becomes the amount mode itself, and setAmountMode also refreshes the editor labels.
     * A focused quantity field is fully selected so the next keystroke replaces it. In amount mode
     * a price warning is shown when orderRules.hasMultiple() is true.
     */
    private void refreshEditors(boolean forceRefresh) {
        setAmountMode(forceRefresh);
        quantityEditor.setAmountMode(isAmountMode());
        quantityEditor.invalidate(true);
        amountEditor.invalidate(true);

        EditText quantityField = (EditText) quantityEditor.getEntryControl().getEditor();
        if (quantityField.hasFocus()) {
            quantityField.selectAll();
        }

        OrderRulesResponse orderRules = getOrderRules();
        boolean reprice = (isAmountMode() && orderRules != null)
                && orderRules.hasMultiple();
        if (reprice) {
            OrderEntryPage page = getOrderEntryPage();
            OrderPreviewHelper.showPriceWarning(page.currentRecord().getContractDetails(), orderRules, page.getActivity());
        }
    }

    /**
     * Each flag names editors to ignore, and the first modified editor that is not ignored returns
     * true. With (true, true, true, false), a modified TIF alone returns true, while modified
     * quantity and amount alone return false. The quantity flag covers both the quantity and the
     * amount editors.
     */
    @Override
    public boolean hasModifiedEditors(boolean orderTypeListChanged, boolean qtyListChanged,
                     boolean mhListChanged, boolean tifListChanged) {
        for (OrderEditor orderEditorController : (Iterable<OrderEditor>) this) {
            if (orderEditorController.isModified()) {
                if (orderTypeListChanged && orderEditorController == orderTypeEditor) {
                    continue;
                }
                if (qtyListChanged) {
                    if (orderEditorController == quantityEditor || orderEditorController == amountEditor) {
                        continue;
                    }
                }
                if (mhListChanged && orderEditorController == marketHoursEditor) {
                    continue;
                }
                if (tifListChanged && orderEditorController == tifEditor) {
                    continue;
                }

                // anything that not ignored above can be considered as changing.
                return true;
            }
        }
        return false;
    }

    /**
     * Whether cash quantity can be used for the current rules, account, order and security type.
     * It gates canSwitchToAmount and is passed to formatQuantity.
     */
    private boolean canAutoCalculate() {
        return OrderUtils.canUseCashQuantity(orderRules(), getAccount(),
                getOrder(), getSecurityType());
    }

    /**
     * A host entry lock makes the whole ticket read-only even when the base holder allows edits.
     */
    @Override
    public boolean isReadOnly() {
        return super.isReadOnly() || orderEntryHost.isEntryLocked();
    }

    /**
     * The track and the progress use the same gradient drawable; configureSlider applies both.
     */
    @Override
    public int getSliderProgressBackground() {
        return zenralio.app.R.drawable.impact_order_entry_slider_gradient;
    }

    @Override
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    @Override
    public int getSliderBackground() {
        return zenralio.app.R.drawable.impact_order_entry_slider_gradient;
    }

    /**
     * The TIF editor also locks when it has no choices, and market hours when the host locks them.
     * The account editor is left alone; disableEditing locks it separately.
     */
    @Override
    public void updateReadOnlyState() {
        boolean readOnly = isReadOnly();
        quantityEditor.setReadOnly(readOnly);
        amountEditor.setReadOnly(readOnly);
        tifEditor.setReadOnly(readOnly || !tifEditor.hasChoices());
        marketHoursEditor.setReadOnly(readOnly || isMarketHoursLocked());
        orderTypeEditor.setReadOnly(readOnly);
        limitPriceEditor.setReadOnly(readOnly);
        stopPriceEditor.setReadOnly(readOnly);
    }

    /**
     * Returns null and logs a warning when the order type is invalid, so callers must handle a
     * missing request.
     */
    @Override
    public JSONObject buildOrderRulesRequest(OrderRulesType type, boolean transmit) {

        JSONObject orderJS = null;

        Order order = getOrder();

        if (orderTypeEditor.isValid(new OrderParamValueHolder(order))) {
            Object totalQuantity = valueOrNull(quantityEditor);
            // The quantity editor's value goes into exactly one slot: the cash quantity in amount
            // mode, the share quantity otherwise. For example, amount mode with 250 entered sends
            // quantity null and cashQuantity 250.
            boolean canUseCQTY = isAmountMode();
            Object quantity = (!canUseCQTY) ? totalQuantity : null;
            Object cashQuantity = canUseCQTY ? totalQuantity : null;

            // The TIF code is sent only when the editor has a value. Overnight counts only if the
            // market-hours row is shown and overnight is selected.
            String rule = tifEditor.hasValue() ?
                    ((OrderForm) ((OrderParamValueHolder) tifEditor.getValueHolder()).getValue()).getType().getCode() : null;
            boolean medhEnabled = marketHoursEditor.isDisplayed() && marketHoursEditor.isOvernightSelected();

            orderJS = CostReportInfo.buildRequest(getOrderContext(), type, transmit,
                    quantity, cashQuantity, null, order.getToken().getCode(),
                    valueOrNull(limitPriceEditor), valueOrNull(stopPriceEditor),
                    null, null, null, rule,
                    medhEnabled, null,
                    null, null, null);
        } else {
            Logger.warn("Cannot request order rules as the order type is invalid");
        }

        return orderJS;
    }

    /**
     * A message is built only for a new (not modified) stock order with a simple order type and
     * known buying power; every other case stores and shows null, clearing any earlier message.
     * The price estimate uses a quietly built request, so an incomplete ticket gives a null
     * request rather than an exception.
     */
    public void updateValidationMessage() {
        Order order = getOrder();
        String message = null;

        if(isModifyOrder() || !SecurityType.isStock(getSecurityType()) || !OrderTypeToken.isSimple(order != null ? order.getToken() : null)) {
            // do nothing
        } else {
            Record rec = orderEntryHost.getRecordOrSnapshot();
            Double buyingPower = OrderPreviewHelper.getBuyingPower(rec, orderRules());
            if(!Logger.isMissing(buyingPower)) {
                // The contract's conidEx is passed as the first argument of buildOrderQuietly.
                OrderRequest request = buildOrderQuietly(orderEntryHost.currentRecord().getContractId().getConidEx());

                Double limitPrice = OrderPreviewHelper.estimatePrice(getRecordOrSnapshot(), request,  orderRules());
                message = OrderUtils.formatQuantity(orderRules(), limitPrice,
                        NOT_AVAILABLE_TEXT, isAmountMode(), canAutoCalculate(),
                        getOrderQuantity(), false, true);

                pricesUnavailable.set(!Logger.isMissing(buyingPower) && !Logger.isMissing(limitPrice));
            }
        }

        validationMessage = message;
        // The message is stored for crypto as well, but not shown here. For crypto, the host's
        // message comes from updateConvertedValueMessage.
        if(!SecurityType.isCrypto(getSecurityType())) {
            orderEntryHost.showValidationMessage(message);
        }
    }

    /**
     * Side 'B' means buy. In preview mode every slider text reads the preview label. Otherwise the
     * idle label follows the side, and the progress and completed labels read submitting.
     */
    public void updateSliderLabel(TwsSlider slider) {
        boolean isBuy = 'B' == (getOrderEntryPage().side());

        boolean isMobileEnable = isPreviewMode();
        slider.setText(AndroidResources.getString(isMobileEnable ? zenralio.app.R.string.PREVIEW_ORDER : (isBuy ? zenralio.app.R.string.SLIDE_TO_BUY : zenralio.app.R.string.SLIDE_TO_SELL)));
        slider.setProgressText(AndroidResources.getString(isMobileEnable ? zenralio.app.R.string.PREVIEW_ORDER : zenralio.app.R.string.SUBMITTING));
        slider.setCompletedText(AndroidResources.getString(isMobileEnable ? zenralio.app.R.string.PREVIEW_ORDER : zenralio.app.R.string.SUBMITTING));
        configureSlider(slider);
    }

    /**
     * Returns null unless canTransmit holds. Preview fields are filled only after a successful
     * preview; in other cases commission and amount text fall back to an empty string and the rest
     * to null.
     */
    @Override
    public OrderDataParcelable toParcelable(
            OrderDataParcelable.ParcelableContext ctx) {
        OrderPreview preview = getOrderPreview();
        boolean isPreviewSuccess = preview != null && preview.isSuccess();

        OrderDataParcelable data = null;
        OrderParamValueHolder accountHolder = (OrderParamValueHolder) accountEditor.getValueHolder();
        Account account = accountHolder == null ? null : (Account) accountHolder.getValue();
        OrderParamValueHolder orderTypeHolder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
        Order order = orderTypeHolder == null ? null :
                (Order) orderTypeHolder.getValue();
        OrderParamValueHolder tifHolder = (OrderParamValueHolder) tifEditor.getValueHolder();
        OrderForm orderForm = tifHolder == null ?
                null :
                (OrderForm) tifHolder.getValue();

        CostReportInfo costReport = getCostReport();
        String rule = null;
        Boolean isIntraday = costReport != null ? costReport.isIntraday() : null;

        boolean buyingPower = false;
        // SAVE_STATE takes the last modified editor's text and the overnight selection, even when
        // that row is hidden. TRANSMIT takes the active editor's text and also requires the
        // market-hours row to be shown. Any other context leaves the quantity null and outsideRth
        // "false".
        switch (ctx) {
            case SAVE_STATE:
                rule = getLastModifiedEditor().getValueText();
                buyingPower = marketHoursEditor.isOvernightSelected();
                break;
            case TRANSMIT:
                rule = getActiveQuantityEditor().getValueText();
                buyingPower = marketHoursEditor.isDisplayed() && marketHoursEditor.isOvernightSelected();
                break;
            default:
                break;
        }

        boolean useCashQuantity = isAmountMode();
        if (canTransmit()) {
            data = new OrderDataParcelable()
                .accountId(account != null ? account.getId() : null)
                .side(Character.toString(side()))
                .limitPrice(hasLimitPrice() ?
                        limitPriceEditor.getValueText() : null)
                .stopPrice(hasStopPrice() ?
                        stopPriceEditor.getValueText() : null)
                .orderType(Order.isEmpty(order) ? null :
                        order.getToken().getName())
                    .outsideRth(Boolean.toString(buyingPower))
                .quantity(rule)
                .warningText(isPreviewSuccess ?
                        preview.getWarningText() : null)
                .previewId(isPreviewSuccess ?
                        preview.getPreviewId() : null)
                .tif(orderForm != null ?
                        orderForm.getType().getCode() : null)
                .commissionText(isPreviewSuccess ? preview.getCommissionText() : "")
                .amountText(isPreviewSuccess ?
                    preview.getAmountText() : "")
                .marginText(isPreviewSuccess ?
                        preview.getMarginText() : null)
                .orderId(isPreviewSuccess ?
                        preview.orderId() : null)
                    .confirmation(isPreviewSuccess ?
                            preview.getConfirmation() : null)
                    .cashQuantity(useCashQuantity)
                    .requiresConfirmation(isPreviewSuccess && preview.requiresConfirmation())
                    .intraday(isIntraday != null ? isIntraday.toString() : null)
                    .hasWarnings(isPreviewSuccess && preview.hasWarnings());

        }

        return data;
    }

    /**
     * Null when the TIF editor has no holder or no value.
     */
    @Override
    public OrderConstants getTifType() {
        OrderParamValueHolder holder = (OrderParamValueHolder) tifEditor.getValueHolder();
        Object value = holder != null ? holder.getValue() : null;
        return value != null ? ((OrderForm) value).getType() : null;
    }

    /**
     * On each record update, crypto contracts redo the amount/quantity conversion, while other
     * contracts refresh validation only while pricesUnavailable is false. An open editor sheet is
     * refreshed in both cases.
     */
    public void updateFromRecord() {
        if(SecurityType.isCrypto(getSecurityType())) {
            recalculateAll();
        } else if(!pricesUnavailable.get()) {
            updateValidationMessage();
        }

        Oe2EditorBottomSheetDialog.updateFromRecord(
                (FragmentActivity) orderEntryHost.getActivity());

    }

    /**
     * Builds with verification and error reporting on, so a missing account or an unsupported TIF
     * throws InvalidDataException.
     */
    public OrderRequest createOrder(String cl_ord_id, Long strategyId, String term, Boolean all_or_none, String accountNumber) throws InvalidDataException {
        return buildOrder(cl_ord_id,  strategyId,  term,  all_or_none,  accountNumber, true, true);
    }

    /**
     * Builds with no verification and no error checks, and any exception leaves the result null.
     * Callers such as the price estimate therefore get null for an incomplete ticket.
     */
    private OrderRequest buildOrderQuietly(String clOrdId) {
        OrderRequest request = null;
        try {
            request = buildOrder(clOrdId, null, null,
                    Boolean.FALSE, null, false, false);
        } catch (Exception ex) {
        }
        return request;
    }

    /**
     * doVerify controls the account check and showErrors the order-type/TIF check; the two are
     * independent.
     */
    public OrderRequest buildOrder(String cl_ord_id, Long strategyId, String term, Boolean all_or_none, String accountNumber, boolean doVerify, boolean showErrors) throws InvalidDataException {

        Order order = (Order)((OrderParamValueHolder)orderTypeEditor.getValueHolder()).getValue();
        OrderForm orderForm = (OrderForm)((OrderParamValueHolder)tifEditor.getValueHolder()).getValue();

        if(showErrors) {
            validateOrderTypeAndTif(order, orderForm);
        }

        String accountId = null;
        // An explicit account number takes precedence. Otherwise the account editor's account is
        // used, and an undefined one throws only when doVerify is set.
        if(accountNumber != null){
            accountId = accountNumber;
        } else {
            Account account = accountEditor != null ?
                    (Account)((OrderParamValueHolder)accountEditor.getValueHolder()).getValue() :
                    AppConfig.instance().getDefaultAccount();
            if (Account.isUndefined(account) && doVerify) {
                throw new InvalidDataException(AndroidResources.getString(zenralio.app.R.string.YOU_MUST_SPECIFY_ACCOUNT));
            }
           accountId = account!=null ? account.getId() : null;
        }

        OrderConstants tifType = orderForm != null ? orderForm.getType() : null;
        String rule = tifType != null ? tifType.getCode() : null;
        PriceValue limitPriceLevel  = (PriceValue)( (OrderParamValueHolder) limitPriceEditor.getValueHolder()).getValue();
        PriceValue stopPriceLevel = (PriceValue)( (OrderParamValueHolder) stopPriceEditor.getValueHolder()).getValue();
        // A missing or invalid price becomes null here and Double.MAX_VALUE in the request, the
        // same value getLimitPriceValue and getStopPriceValue return for an empty field.
        Double limit = limitPriceLevel == null ||
                AppLocale.isInvalidPrice(Double.valueOf(limitPriceLevel.getPrice()))? null : Double.valueOf(limitPriceLevel.getPrice());
        Double stop = stopPriceLevel == null ||
                AppLocale.isInvalidPrice(Double.valueOf(stopPriceLevel.getPrice()))? null : Double.valueOf(stopPriceLevel.getPrice());

        // Overnight needs three conditions: the order allows extended hours, the market-hours row
        // is shown, and overnight is selected.
        Boolean buyingPower = order.isExtendedHoursAllowed() && marketHoursEditor.isDisplayed()
                && marketHoursEditor.isOvernightSelected();

        OrderTypeToken orderType = order.getToken();
        // The order is for the contract the ticket shows; an order id (a modification) goes with it.
        OrderRequest request = OrderRequest.create(accountId, cl_ord_id, getOrderQuantity(), null, null,
                null, orderType, side(), limit != null ? limit : Double.MAX_VALUE, stop != null ? stop : Double.MAX_VALUE,
                term, null, rule, buyingPower,
                null, null, null, isAmountMode());
        // A strategy id turns the request into a modification carrying that order id.
        if (strategyId != null) {
            request.setOrderId(strategyId);
            request.setModify(true);
        }
        return request;
    }

    /**
     * Adds account and quantity errors to the base list, each after a newline separator. The
     * account check is skipped when the host has an allocation. Otherwise the error appears
     * whenever the editor holds no account, even if a default account exists, or when the fallback
     * default is undefined.
     */
    @Override
    public StringBuilder buildValidationErrors() {
        StringBuilder buff = super.buildValidationErrors();

        // append order entry validation errors
        if(orderEntryHost.getAllocation() == null) {
            Account result = getAccount();

            Account account = result != null ? result : AppConfig.instance().getDefaultAccount();

            if(result == null || Account.isUndefined(account)) {
                BaseUIUtil.appendSeparator(buff, "\n" );
                buff.append(AndroidResources.getString(zenralio.app.R.string.YOU_MUST_SPECIFY_ACCOUNT));

            }
        }

        // Only the active quantity editor is validated, so a crypto ticket in amount mode checks
        // the amount field.
        String error = getActiveQuantityEditor().getValidationError();

        if(error != null) {
            BaseUIUtil.appendSeparator(buff, "\n" );
            buff.append(error);
        }

        return buff;
    }

    /**
     * Does nothing without a FragmentActivity, or while that activity is finishing. The account
     * type opens its own sheet once the trade account manager result arrives; every other type
     * uses the shared editor sheet.
     */
    @Override
    public void showOrderParameterEditorDialogIfNotShown(Oe2EditorType editorType) {

        Activity activity = orderEntryHost.getActivity();

        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        if (activity.isFinishing()) {
            Logger.warn("ImpactOrderEntryDataHolder.showOrderParameterEditorDialogIfNotShown: failed activity is finishing");
            return;
        }

            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if(StringUtils.equals(editorType, Oe2EditorType.ACCOUNT)) {
                DefaultTradeAccountManager.getManagerResult()
                        .then((Consumer<DefaultTradeAccountManager>) defaultTradeAccountManager->{
                            showAccountSheet(manager,defaultTradeAccountManager);});
            } else {
                // A sheet already found under the tag is switched to the requested editor instead
                // of a second one being added. Only a newly created sheet is given the listener.
                Fragment bottomSheetFragment = manager.findFragmentByTag("OrderEntryEditorBottomSheetDialog");
                Oe2EditorBottomSheetDialog instance;
                if (bottomSheetFragment != null) {
                    if (bottomSheetFragment instanceof Oe2EditorBottomSheetDialog) {
                        ((Oe2EditorBottomSheetDialog) bottomSheetFragment).updateEditorType(editorType);
                    }
                    return;
                }

                instance = Oe2EditorBottomSheetDialog.newInstance(new EditorTypeArgs(editorType));
                manager.beginTransaction()
                        .add(zenralio.app.R.id.coordinator, instance, "OrderEntryEditorBottomSheetDialog").commit();

                instance.modifiedValueListener(editorListener);

            }

    }

    /**
     * Forwards to the editor sheet under the shared tag; when there is no such sheet, nothing
     * happens.
     */
    @Override
    public void requestNextEditor() {
        Fragment bottomSheetFragment = ((BaseActivity) orderEntryHost.getActivity()).getSupportFragmentManager()
                .findFragmentByTag("OrderEntryEditorBottomSheetDialog");
        if(bottomSheetFragment instanceof Oe2EditorBottomSheetDialog) {
            ((Oe2EditorBottomSheetDialog) bottomSheetFragment).requestNextEditor();
        }
    }

    /**
     * Maps the last modified control to its editor. With no control recorded, or any other type,
     * it falls back to the active quantity editor.
     */
    public final QuantityEditor getLastModifiedEditor() {
        QuantityEditor orderEditor = null;
        ControlType type = getLastModifiedControl();
        if(type == ControlType.AMOUNT) {
            orderEditor = amountEditor;
        } else if (type == ControlType.QUANTITY) {
            orderEditor = quantityEditor;
        } else {
            orderEditor = getActiveQuantityEditor();
        }
        return orderEditor;
    }

    @Override
    public boolean isMarketHoursLocked() {
        return orderEntryHost.isMarketHoursLocked();
    }

    /**
     * Every registered item is cast to OrderEntryEditor and told to finish editing.
     */
    @Override
    public void finishEditing() {
        for(OrderEditor orderEditorController : (Iterable<OrderEditor>) this) {
            ((OrderEntryEditor) orderEditorController).finishEditing();
        }
    }

    /**
     * Offered only when cash quantity is usable and amount mode is not already on.
     */
    @Override
    public boolean canSwitchToAmount() {
        return canAutoCalculate() && !isAmountMode();
    }
    /**
     * Every mode change also updates the cash-quantity mode and labels of both the quantity and
     * the amount editor.
     */
    @Override
    public void setAmountMode(boolean b) {
        super.setAmountMode(b);

        updateEditorModes();
    }

    public final void updateEditorModes() {
        boolean useCashQuantity = isAmountMode();
        quantityEditor.setCashQuantityMode(useCashQuantity);
        quantityEditor.refreshLabel();
        amountEditor.setCashQuantityMode(useCashQuantity);
        amountEditor.refreshLabel();
    }

    /**
     * Acts only when the requested overnight state differs from the page's current one, which is
     * what the XOR checks. If editors other than market hours and TIF were modified and dialog 200
     * is not suppressed, a dialog carries the new state and any previous TIF; otherwise the page
     * switches at once. With current false, enable true and an edited quantity, the dialog shows;
     * with no edits, the page switches directly.
     */
    public void confirmOvernightToggle(boolean enable, OrderForm prevTif) {
        boolean overnightNewStatus = enable;
        boolean overnightCurrentStatus = isOvernight();
        if (overnightCurrentStatus ^ overnightNewStatus) {
            boolean showWarning = hasModifiedEditors(false, false, true, true);
            if (showWarning && !ClipboardUtil.isSuppressed(200)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("zenralio.act.order.overnight_trading_enable_or_disable", overnightNewStatus);
                if (prevTif != null) {
                    bundle.putSerializable("zenralio.act.order.overnight_trading.rollback.tif", prevTif);
                }
                getOrderEntryPage().getActivity().showDialog(200, bundle);
            } else {
                getOrderEntryPage().switchOvernightTrading(overnightNewStatus);
            }
        }
    }

    @Override
    public boolean isOvernight() {
        return getOrderEntryPage().isOvernight();
    }

    /**
     * Null for non-crypto contracts or when no order type is chosen; otherwise the rule is chosen
     * by order type token and side.
     */
    @Override
    public CryptoDisplayRule getCryptoDisplayRule() {
        CryptoDisplayRule rule = null;
        if (SecurityType.isCrypto(getSecurityType())) {
            Order order = getOrder();
            if (order != null) {
                rule = CryptoDisplayRule.getByOrderTypeAndSide(order.getToken(), side());
            }
        }
        return rule;
    }

    /**
     * Applies the mode to the editors, then refreshes the quantity page of an open editor sheet.
     */
    @Override
    public void switchAmountMode(boolean enable) {
        refreshEditors(enable);
        Oe2EditorBottomSheetDialog.updateEditor(
                (FragmentActivity) orderEntryHost.getActivity(), Oe2EditorType.QUANTITY);
    }

    /**
     * Goes to the active editor, so in crypto amount mode the value lands in the amount field.
     */
    public void setQuantityValue(double quantity) {
        QuantityEditor valueHolder = getActiveQuantityEditor();
        valueHolder.selectValue(new OrderParamValueHolder(quantity));
    }

    /**
     * Sets the TIF first and then tells the page a TIF was selected.
     */
    public void setOrderRule(OrderForm orderForm) {
        tifEditor.setValue(new OrderParamValueHolder(orderForm));
        getOrderEntryPage().onTifSelected();
    }

    /**
     * A null level clears both the increment and step texts to empty strings.
     */
    @Override
    public void updateQuantityFormat(QuantityFormat level) {
        quantityEditor.setIncrementText(level != null ? level.getIncrementText() : "");
        quantityEditor.setStepText(level != null ? level.getStepText() : "");
        Oe2EditorBottomSheetDialog.updateEditor(
                (FragmentActivity) orderEntryHost.getActivity(), Oe2EditorType.QUANTITY);
    }

    /**
     * method will recalculate amount & quantity values based on input fields.
     */
    public void recalculateAll() {
        // Uses forceCalc false, so a focused target field keeps what the user typed.
        recalculate(false);
    }

    /**
     * Crypto only. The last modified control decides the direction; with none recorded, amount
     * mode converts amount to quantity and otherwise quantity to amount. For example, amount mode
     * with nothing edited and an amount of 100 fills the quantity field. Other control types do
     * nothing, and forceCalc lets the copy overwrite a focused target.
     */
    public final void recalculate(boolean forceCalc) {
        if(SecurityType.isCrypto(getSecurityType())) {
            ControlType controlType = getLastModifiedControl();
            if (controlType == null || controlType == ControlType.NOT_MODIFIED) {
                if (isAmountMode()) {
                    copyEditorValue(amountEditor, quantityEditor, true, forceCalc);
                } else {
                    copyEditorValue(quantityEditor, amountEditor, false, forceCalc);
                }
            } else {
                switch (controlType) {
                    case AMOUNT:
                        copyEditorValue(amountEditor, quantityEditor, true, forceCalc);
                        break;
                    case QUANTITY:
                        copyEditorValue(quantityEditor, amountEditor, false, forceCalc);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Crypto only. A quantity or amount edit records its control type, so later recalculations
     * convert from the field the user touched. Any other sender triggers a full recalculation, and
     * an order-type change also invalidates both fields.
     */
    public void updateFromEditor(Object value) {
        if(SecurityType.isCrypto(getSecurityType())) {
            if (value == quantityEditor) {
                setLastModifiedControl(((QuantityEditor) value).getControlType());
                copyEditorValue(quantityEditor, amountEditor, false, false);
            } else if (value == amountEditor) {
                setLastModifiedControl(((QuantityEditor) value).getControlType());
                copyEditorValue(amountEditor, quantityEditor, true, false);
            } else {
                recalculateAll();
                if (value == orderTypeEditor) {
                    quantityEditor.invalidate(true);
                    amountEditor.invalidate(true);
                }
            }
        }
    }

    /**
     * Maps the flag to OVERNIGHT or REGULAR market hours.
     */
    public void setOvernight(boolean overnight) {
        MarketHours hours = overnight ? MarketHours.OVERNIGHT : MarketHours.REGULAR;
        marketHoursEditor.updateValue(new OrderParamValueHolder(hours));
    }

    /**
     * Changes amount mode only when the rule disagrees with the current mode, so setAmountMode and
     * its label refresh run only on a real change.
     */
    public void applyCryptoDisplayRule() {
        if (SecurityType.isCrypto(getSecurityType())) {
            CryptoDisplayRule rule = getCryptoDisplayRule();
            if (rule != null && isAmountMode() != rule.isAmountMode()) {
                setAmountMode(rule.isAmountMode());
            }
        }
    }

    /**
     * Shows the chosen order type on the host, or null when the editor's value is invalid. Any
     * exception is logged and not rethrown, so the change handling around this call carries on.
     */
    public final void decorateOrderType() {
        try {
            OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
            Order order = orderTypeEditor.isValid(holder) ? (Order) holder.getValue() : null;
            orderEntryHost.showOrderType(order != null ? Oe2OrderType.Companion.from(order) : null);
        } catch (Exception e) {
            log.error("failed to decorate order type change", e);
        }
    }

    /**
     * Converts the source into the target through the estimated price: sourceAsAmount true turns
     * an amount into a quantity and false does the reverse, rounded by computeRoundedQuantity. A
     * hidden target is skipped, and so is a focused one unless forceCalc is set. A missing source
     * value is given 0.0 as its fallback, and the converted-value message is refreshed in every
     * case.
     */
    public final void copyEditorValue(QuantityEditor source,
                                 QuantityEditor target, boolean sourceAsAmount,
                                 boolean forceCalc) {
        if (target.isDisplayed() &&
                (forceCalc || !target.getEntryControl().getEditor().hasFocus())) {

            OrderParamValueHolder valueHolder = (OrderParamValueHolder) source
                    .getValueHolder();

            if(valueHolder != null) {
                OrderRequest request = buildOrderQuietly(orderEntryHost.currentRecord().getContractId().getConidEx());
                Double limitPrice = OrderPreviewHelper.estimatePrice(getRecordOrSnapshot(), request,  orderRules());

                double convertedValue = OrderUtils.computeRoundedQuantity(orderRules(), limitPrice, sourceAsAmount,
                        Logger.valueOr((Double) valueHolder.getValue(), 0.0));
                target.updateValue(new OrderParamValueHolder(convertedValue));
            }
        }

        updateConvertedValueMessage();
    }

    /**
     * Shows the other field's value: the quantity in amount mode, the amount otherwise, formatted
     * by that editor. A hidden field or a missing holder clears the message to an empty string.
     */
    public final void updateConvertedValueMessage() {
        QuantityEditor orderEditor = isAmountMode() ? quantityEditor : amountEditor;
        if(orderEditor.isDisplayed() && orderEditor.getValueHolder() != null) {
            Double total = (Double) ((OrderParamValueHolder) orderEditor
                    .getValueHolder()).getValue();
            String message = orderEditor.formatValue(total, false);
            validationMessage = message;
            orderEntryHost.showValidationMessage(message);
        } else {
            validationMessage = "";
            orderEntryHost.showValidationMessage("");
        }
    }

    /**
     * The amount editor only for crypto in amount mode; every other case, including non-crypto
     * amount mode, uses the quantity editor.
     */
    public QuantityEditor getActiveQuantityEditor() {
        return isAmountMode() && SecurityType.isCrypto(getSecurityType()) ? amountEditor : quantityEditor;
    }

    /**
     * A missing holder, or a null value passed to valueOr, counts as 0.0. A current preview then
     * gets to adjust the number.
     */
    public Double getOrderQuantity() {
        OrderParamValueHolder valueHolder = (OrderParamValueHolder) getActiveQuantityEditor().getValueHolder();
        Double value = valueHolder != null ? Logger.valueOr((Double) valueHolder.getValue(), 0.0) : 0.0d;
        OrderPreview preview = getOrderPreview();
        return preview != null ? preview.adjustQuantity(value) : value;
    }

    /**
     * An empty limit price gives Double.MAX_VALUE, the same value buildOrder sends for a missing
     * price.
     */
    public Double getLimitPriceValue() {
        PriceValue level = (PriceValue) ((OrderParamValueHolder) limitPriceEditor.getValueHolder()).getValue();
        return level != null ? level.getDecimalPrice().doubleValue() : Double.MAX_VALUE;
    }

    public Double getStopPriceValue() {
        PriceValue level = (PriceValue) ((OrderParamValueHolder) stopPriceEditor.getValueHolder()).getValue();
        return level != null ? level.getDecimalPrice().doubleValue() : Double.MAX_VALUE;
    }

    /**
     * Null when the editor has no value; buildOrderRulesRequest fills its request fields this way.
     */
    public final Object valueOrNull(OrderEntryEditor editor) {
        return editor.hasValue() ? ((OrderParamValueHolder) editor.getValueHolder()).getValue() : null;
    }

    @Override
    public boolean isClosePosition() {
        return closePosition;
    }

    @Override
    public boolean isCloseSide() {
        return closeSide;
    }

    @Override
    public String orderOrigin() {
        return orderOriginValue;
    }

    @Override
    public OrderEntryPage getOrderEntryPage() {
        return orderEntryHost;
    }

    @Override
    public Record getRecordOrSnapshot() {
        return orderEntryHost.getRecordOrSnapshot();
    }

    @Override
    public Record record() {
        return orderEntryHost.currentRecord();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return orderRules();
    }

    /**
     * Null when the account editor has no holder.
     */
    @Override
    public Account getAccount() {
        OrderParamValueHolder accountHolder = (OrderParamValueHolder) accountEditor.getValueHolder();
        return (Account)(accountHolder != null ? accountHolder.getValue() : null);
    }

    @Override
    public Order getOrder() {
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
        return holder != null ? (Order) holder.getValue() : null;
    }

    /**
     * Applies the same token test as hasLimitPrice.
     */
    @Override
    public boolean isLimitOrderType() {
        Order order = getOrder();
        return order != null && StringUtils.equals(order.getToken(), OrderTypeToken.LIMIT);
    }

    /**
     * True only for the limit token; updateEditorsVisibility and toParcelable use it to decide
     * whether the limit price is shown and sent.
     */
    @Override
    public boolean hasLimitPrice() {
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
        Order order = holder != null ? (Order) holder.getValue() : null;
        return order != null && StringUtils.equals(order.getToken(), OrderTypeToken.LIMIT);
    }

    /**
     * True only for the stop token; updateEditorsVisibility and toParcelable use it for the stop
     * row and the stop price.
     */
    @Override
    public boolean hasStopPrice() {
        OrderParamValueHolder holder = (OrderParamValueHolder) orderTypeEditor.getValueHolder();
        Order order = holder != null ? (Order) holder.getValue() : null;
        return order != null && StringUtils.equals(order.getToken(), OrderTypeToken.STOP);
    }

    @Override
    public boolean isEntryLocked() {
        return orderEntryHost.isEntryLocked();
    }

    /**
     * With no order chosen, the ticket counts as a market order.
     */
    @Override
    public boolean isMarketOrder() {
        Order order = getOrder();
        return order == null || order.getToken().isMarket();
    }

    @Override
    public void valueChangedByField(Oe2EditorType type) {
        Oe2EditorBottomSheetDialog.valueChangedByField((FragmentActivity) orderEntryHost.getActivity(), type);
    }

    @Override
    public void enableEditor(boolean enable, Oe2EditorType type) {
        Activity activity = orderEntryHost.getActivity();
        if (activity instanceof BaseActivity) {
            Oe2EditorBottomSheetDialog.enableEditor((BaseActivity) activity, enable, type);
        }
    }

    /**
     * Builds a verified order, passing the record's conidEx as the first argument. On
     * InvalidDataException the stack trace is printed and the estimate is computed with a null
     * request.
     */
    @Override
    public Double estimatedPrice() {
        Record recordOrSnapshot = orderEntryHost.getRecordOrSnapshot();
        OrderRequest request = null;
        try {
            request = createOrder(recordOrSnapshot != null ? recordOrSnapshot.getContractId().getConidEx() : null, null, null, Boolean.FALSE, null);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        return OrderPreviewHelper.estimatePrice(recordOrSnapshot, request, getOrderRules());
    }

    @Override
    public OrderPreview.OrderDetails getLastOrderDetails() {
        return lastOrderRules;
    }

    @Override
    public int getPrimaryAccentColor() {
        return primaryAccentColor;
    }
    @Override
    public int getAccentColor() {
        return accentColor;
    }

    /**
     * An OrderDetails preview is stored before the null check, and a null preview stops everything
     * after that. A successful preview goes to every editor for a modified order; for a new order
     * it goes only to editors not affected by this rules type, or to those that should apply it.
     */
    @Override
    public void onOrderPreview(OrderPreview orderPreview, List positionEventTypeListController, boolean dynamicPersistLoadComplete, OrderRulesType orderRulesType) {
        super.onOrderPreview(orderPreview,  positionEventTypeListController,  dynamicPersistLoadComplete, orderRulesType);
        if(orderPreview instanceof OrderPreview.OrderDetails) {
            lastOrderRules = (OrderPreview.OrderDetails) orderPreview;
        }

        if(orderPreview == null){
            return;
        }

        // All entry controls begin an update before any preview is applied and end it only after
        // all are applied, so the changes land as one batch.
        for (OrderEditor orderEditorController : (List<OrderEditor>) positionEventTypeListController) {
            OrderEditorBase orderEditorEntryControl = ((OrderEntryEditor) orderEditorController).getEntryControl();
            if (orderEditorEntryControl != null) {
                orderEditorEntryControl.beginUpdate();
            }
        }

        // A modified order takes the preview on every editor, whatever the rules type.
        boolean isPosted = isModifyOrder();
        for (OrderEditor orderEditorController : (List<OrderEditor>) positionEventTypeListController) {
            if (orderPreview.isSuccess()
                    && (isPosted ||
                    !orderEditorController.isAffectedBy(orderRulesType)
                        || orderEditorController.shouldApply(orderRulesType))) {
                orderEditorController.applyPreview(orderPreview);
            }
        }

        for (OrderEditor orderEditorController : (List<OrderEditor>) positionEventTypeListController) {
            OrderEditorBase orderEditorEntryControl = ((OrderEntryEditor) orderEditorController).getEntryControl();
            if (orderEditorEntryControl != null) {
                orderEditorEntryControl.endUpdate();
            }
        }

        // Afterwards come visibility, summary and type display, then a forced recalculation that
        // may overwrite focused fields, then validation.
        updateEditorsVisibility();
        updateOrderSummary();
        decorateOrderType();
        recalculate(true);
        updateValidationMessage();
        // The TIF goes back to its default for initial rules, but not for a restored ticket.
        boolean initialOrderRules = OrderRulesType.initial(orderRulesType);
        if (initialOrderRules && !isRestored()) {
            tifEditor.resetToDefault();
        }
        // The page is told the account editor's current account after the preview; the account
        // passed may be null.
        OrderParamValueHolder valueHolder = (OrderParamValueHolder) accountEditor.getValueHolder();
        if(valueHolder != null) {
            getOrderEntryPage().onAccountChanged((Account) valueHolder.getValue());
        }
        notifyQuantityChanged();
        onOrderParamsChanged();

    }
    @Override
    public void applyOrderRules(OrderRulesResponse rules, char side) {
        super.applyOrderRules(rules, side);
        // a new order with no type yet starts with the first type the rules offer
        if (!isModifyOrder() && !orderTypeEditor.isValid(orderTypeEditor.getValueHolder()) && !Logger.isEmpty(orderTypeEditor.getEntries())) {
            orderTypeEditor.selectValue(orderTypeEditor.getEntries().get(0));
        }
        // a new order with no account yet takes the one the ticket's account rule chooses among
        // the accounts the rules allow (the default account, else the last one used), as if picked
        if (!isModifyOrder() && getAccount() == null && rules != null) {
            Account account = OrderSubscriptionLogic2.chooseAccount(OrderSubscriptionLogic2.restrictedAccounts(rules),
                    AppConfig.instance().defaultAccount(), null, false, closePosition, orderOriginValue);
            // An empty choice selects nothing, leaving the account editor empty.
            if (!Account.isEmpty(account)) {
                accountSelectionCallback.accountSelected(account);
            }
        }
    }

    /**
     * After the base handling, validation and the crypto conversion are recomputed, and both
     * quantity labels are refreshed.
     */
    @Override
    public void onOrderRulesResponse(OrderRulesResponse ozr, char side) {
        super.onOrderRulesResponse(ozr,  side);
        updateValidationMessage();
        recalculateAll();
        quantityEditor.refreshLabel();
        amountEditor.refreshLabel();
    }

    /**
     * Adapter handed to the editor sheets. Reads come from this holder's editors, selections go
     * back through each editor's selectValue, and currentEditor remembers which field is
     * highlighted.
     */
    public final OrderFormView createEditorListener() {
        return new OrderFormView() {
            // Set by focusEditor; used to unhighlight the previous field and by
            // clearActiveEditorFocus.
            public OrderEntryEditor currentEditor;

            @Override
            public SecurityType getSecurityType() {
                return ImpactOrderEntryDataHolder.this.getSecurityType();
            }

            @Override
            public Order getSelectedOrderType() {
                OrderParamValueHolder valueHolder =
                        (OrderParamValueHolder)
                                orderTypeEditor.getValueHolder();
                return (orderTypeEditor.isValid(valueHolder) ?
                        (Order) valueHolder.getValue() : null);
            }

            // Always reads the quantity editor, even in amount mode; a missing value reads as 0.0.
            @Override
            public double getQuantity() {
                OrderParamValueHolder valueHolder =
                        (OrderParamValueHolder)
                                quantityEditor.getValueHolder();
                return valueHolder != null ?
                        Logger.valueOr((Double) valueHolder.getValue(), 0.0) : 0.0;
            }

            @Override
            public OrderForm getSelectedTif() {
                OrderParamValueHolder valueHolder = (OrderParamValueHolder)
                        tifEditor.getValueHolder();
                return (tifEditor.isValid(valueHolder) ?
                        (OrderForm) valueHolder.getValue() : null);
            }

            @Override
            public String getOrderDescription() {
                return orderEntryHost.getOrderDescription();
            }

            @Override
            public String getValidationMessage() {
                return validationMessage;
            }

            // The display value is worked out by NumericEntryEditor from the stored holder, the
            // current record, the side and the rules.
            @Override
            public double getStopPrice() {
                return NumericEntryEditor.calcDisplayValue((OrderParamValueHolder)
                                stopPriceEditor.getValueHolder(),
                        orderEntryHost.currentRecord(),
                        ImpactOrderEntryDataHolder.this.side(), ImpactOrderEntryDataHolder.this.orderRules());
            }

            @Override
            public List getTifOptions() {
                return tifEditor.getOptions();
            }

            // Focus and highlight are cleared before the host fragment, cast to
            // ImpactOrderEditFragment, transmits.
            @Override
            public void transmit() {
                clearActiveEditorFocus();
                ((ImpactOrderEditFragment) orderEntryHost.getFragment()).transmitOrder();
            }

            @Override
            public PositionEventType getPositionEventType() {
                char side = ImpactOrderEntryDataHolder.this.side();
                return PositionEventType.fromCode(side);
            }

            @Override
            public OrderRulesResponse getOrderRules() {
                return ImpactOrderEntryDataHolder.this.orderRules();
            }

            @Override
            public EditText getLimitPriceField() {
                return (EditText) limitPriceEditor.getEntryControl()
                        .getEditor();
            }

            @Override
            public EditText getAmountField() {
                return (EditText) amountEditor.getEntryControl()
                        .getEditor();
            }

            @Override
            public String getUnitText() {
                return quantityEditor.getUnitText();
            }

            @Override
            public EditText getQuantityField() {
                return (EditText) quantityEditor.getEntryControl().getEditor();
            }

            @Override
            public MarketHours getSelectedMarketHours() {
                OrderParamValueHolder valueHolder =
                        (OrderParamValueHolder) marketHoursEditor.getValueHolder();
                return marketHoursEditor.isSupported(valueHolder)
                        ? (MarketHours) valueHolder.getValue() : null;
            }

            @Override
            public double getLimitPrice() {
                return NumericEntryEditor.calcDisplayValue((OrderParamValueHolder)
                                limitPriceEditor.getValueHolder(),
                        orderEntryHost.currentRecord(),
                        ImpactOrderEntryDataHolder.this.side(), ImpactOrderEntryDataHolder.this.orderRules());
            }

            @Override
            public void selectTif(OrderForm valueHolder1) {
                tifEditor.selectValue(
                        new OrderParamValueHolder(valueHolder1));
            }

            @Override
            public PriceScale getPriceScale() {
                return quantityEditor.getPriceScale();
            }

            // The list keeps a fixed order: stop, limit, order type, TIF, market hours, amount,
            // quantity. Price rows count whenever they are shown; the others must also be
            // unlocked. The account editor is never listed.
            @Override
            public List getVisibleEditors() {
                List<Oe2EditorType> orderParams = new ArrayList<>();
                if (stopPriceEditor.isDisplayed()) {
                    orderParams.add(Oe2EditorType.STOP_PRICE);
                }
                if (limitPriceEditor.isDisplayed()) {
                    orderParams.add(Oe2EditorType.LIMIT_PRICE);
                }
                if (orderTypeEditor.isDisplayed() && !orderTypeEditor.isLocked()) {
                    orderParams.add(Oe2EditorType.ORDER_TYPE);
                }
                if (tifEditor.isDisplayed() && !tifEditor.isLocked()) {
                    orderParams.add(Oe2EditorType.TIF);
                }
                if (marketHoursEditor.isDisplayed() && !marketHoursEditor.isLocked()) {
                    orderParams.add(Oe2EditorType.MARKET_HOURS);
                }
                if (amountEditor.isDisplayed() && !amountEditor.isLocked()) {
                    orderParams.add(Oe2EditorType.AMOUNT);
                }
                if (quantityEditor.isDisplayed() && !quantityEditor.isLocked()) {
                    orderParams.add(Oe2EditorType.QUANTITY);
                }

                return orderParams;
            }

            @Override
            public Record record() {
                return ImpactOrderEntryDataHolder.this.getOrderEntryPage().currentRecord();
            }

            @Override
            public boolean allowsFractions() {
                return quantityEditor.allowsFractions();
            }

            // The quantity editor's currency text, or the record's currency when that text is null
            // or empty.
            @Override
            public String getCurrencyText() {
                String cashQuantity =
                        quantityEditor.getCurrencyText();
                return StringUtils.isNotEmpty(cashQuantity) ? cashQuantity : record()
                        .getCurrency();
            }

            @Override
            public List getMarketHoursOptions() {
                return marketHoursEditor.getOptions();
            }

            @Override
            public boolean isCashQuantityAvailable() {
                return quantityEditor.isCashQuantityAvailable();
            }

            @Override
            public boolean isAmountMode() {
                return ImpactOrderEntryDataHolder.this.isAmountMode();
            }

            @Override
            public boolean isMarketHoursLocked() {
                return orderEntryHost.isMarketHoursLocked();
            }

            @Override
            public List getOrderTypeOptions() {
                return orderTypeEditor.getOptions();
            }

            @Override
            public void selectMarketHours(MarketHours marketHours) {
                marketHoursEditor.selectValue(new OrderParamValueHolder(marketHours));
            }

            @Override
            public void selectOrderType(Order order) {
                orderTypeEditor.selectValue(new OrderParamValueHolder(order));
            }

            @Override
            public void clearFocus() {
                clearActiveEditorFocus();
            }

            // The flag goes straight to refreshEditors and becomes the amount mode; unlike the
            // holder's own switchAmountMode, no sheet refresh follows.
            @Override
            public void switchAmountMode(boolean isBackground) {
                refreshEditors(isBackground);
            }

            @Override
            public EditText getStopPriceField() {
                return (EditText) stopPriceEditor.getEntryControl().getEditor();
            }

            // Maps the type to its editor, unhighlights the previous one, then focuses and
            // highlights the new one. An unknown type throws IllegalArgumentException before
            // currentEditor changes.
            @Override
            public void focusEditor(Oe2EditorType editorType) {
                OrderEntryEditor orderController = null;
                switch (editorType) {
                    case QUANTITY:
                        orderController = quantityEditor;
                        break;
                    case LIMIT_PRICE:
                        orderController = limitPriceEditor;
                        break;
                    case STOP_PRICE:
                        orderController = stopPriceEditor;
                        break;
                    case ORDER_TYPE:
                        orderController = orderTypeEditor;
                        break;
                    case TIF:
                        orderController = tifEditor;
                        break;
                    case ACCOUNT:
                        orderController = accountEditor;
                        break;
                    case AMOUNT:
                        orderController = amountEditor;
                        break;
                    case MARKET_HOURS:
                        orderController = marketHoursEditor;
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported Editor type.");

                }
                if(currentEditor != null) {
                    if (currentEditor.getEntryControl() != null) {
                        currentEditor.getEntryControl().setHighlighted(false);
                    }
                }
                currentEditor = orderController;
                OrderEditorBase entry = orderController.getEntryControl();
                View textView = entry != null ?
                        entry.getFocusView() : null;
                if (textView != null) {
                    textView.requestFocus();
                }
                if (entry != null) {
                    entry.setHighlighted(true);
                }
            }

            // Does nothing when no editor was focused or its control has no focus view;
            // currentEditor itself is kept.
            public final void clearActiveEditorFocus() {
                OrderEditorBase entry = currentEditor != null ?
                        currentEditor.getEntryControl() : null;
                View editorControl = entry != null ?
                        entry.getFocusView() : null;
                if (editorControl != null) {
                    editorControl.clearFocus();
                    entry.setHighlighted(false);
                    // 8 = AccessibilityEvent.TYPE_VIEW_FOCUSED
                    editorControl.sendAccessibilityEvent(8);

                }
            }
        };
    }

    /** Set once the fragment has taken this holder and made its subscription; edits count only then. */
    private boolean m_initialized;

    /**
     * Until this is true, isEnabled is false and managedOrderChangeCallback drops every editor
     * change.
     */
    public void setInitialized(boolean initialized) {
        m_initialized = initialized;
    }

    /**
     * Both the initialized flag and the base holder's state must allow edits.
     */
    @Override
    public boolean isEnabled() {
        return m_initialized && super.isEnabled();
    }

    /** The price rows show only for the order types that take those prices; the amount row only for crypto. */
    public void updateEditorsVisibility() {
        limitPriceEditor.setVisible(hasLimitPrice());
        stopPriceEditor.setVisible(hasStopPrice());
        amountEditor.setVisible(SecurityType.isCrypto(getSecurityType()));
    }

    /** An open editor sheet shows the order's new summary (its estimate). */
    public void updateOrderSummary() {
        Oe2EditorBottomSheetDialog.updateEstimateLabel(orderEntryHost.getActivity());
    }

    /** The order's parameters changed (time in force, a preview): the ticket's buttons follow. */
    public void onOrderParamsChanged() {
        orderEntryHost.checkButtons();
    }

    /** The context of the order (underlying, allocation preset) its subscription keeps. */
    public OrderContext getOrderContext() {
        // Without a subscription, a new empty context is returned instead of null.
        ImpactOrderSubscription subscription = orderEntryHost.getSubscription();
        return subscription != null ? subscription.controller.orderContext : new OrderContext();
    }

    /** The cost report of the order's current rule, or null. */
    public CostReportInfo getCostReport() {
        OrderRulesResponse rules = getOrderRules();
        return rules != null ? rules.getCurrentRule() : null;
    }

    /** An order with a cost report is previewed (the report is shown) before it can be transmitted. */
    public boolean isPreviewMode() {
        // Drives updateSliderLabel: when true, every slider text becomes the preview label.
        CostReportInfo costReport = getCostReport();
        return costReport != null && costReport.allowsCostReport();
    }

    /** The slider takes the ticket's track and progress drawables. */
    public void configureSlider(TwsSlider slider) {
        slider.setBackgroundResource(getSliderBackground());
        slider.setProgressDrawable(ContextCompat.getDrawable(slider.getContext(), getSliderProgressBackground()));
    }

    /** The order's fields make an order (rules are in and an order type is chosen). */
    public boolean canTransmit() {
        // Delegates to isInputValid; toParcelable builds data only when this holds.
        return isInputValid();
    }

    /** The chosen time in force must take the chosen order type. */
    public void validateOrderTypeAndTif(Order order, OrderForm orderForm) throws InvalidDataException {
        // The check is skipped when the order, the TIF or its tif() is null. Otherwise an
        // unsupported pair throws, with both display names and keys in the message.
        if (order != null && orderForm != null && orderForm.tif() != null
                && !OrderUtils.supportsOrderType(order.getToken(), orderForm)) {
            OrderConstants tif = orderForm.tif();
            OrderTypeToken type = order.getToken();
            throw new InvalidDataException(AndroidResources.format(StringIds.tif_not_supported_for_order_type,
                    tif.displayName(), tif.key(), type.displayName(), type.key()));
        }
    }

    /**
     * Looks up the ticket's scroll container through the host on each call.
     */
    public NestedScrollView getScrollView() {
        return (NestedScrollView) orderEntryHost.findViewById(zenralio.app.R.id.impact_oe_scroll);
    }

    /** An event contract while the forecast trader is on: it trades from its own buttons. */
    public boolean isForecastTrader() {
        // False when there is no record.
        Record record = record();
        return record != null && SecurityType.isEventContract(record.getMarketType())
                && FeaturesHelper.instance().isForecastTraderEnabled();
    }

    /** The placed order's cancel was sent and not yet confirmed. */
    public boolean isCancelling() {
        // Needs a placed order that has a status; that status id is mapped through
        // OrderStatus.fromId.
        OrderPreview order = placedOrder();
        return order != null && order.hasStatus() && OrderStatus.fromId(order.getStatus()) == OrderStatus.PENDING_CANCEL;
    }
}
