package zenralio.shared.activity.orders;

import account.AllocationMethods;

/**
 * The state behind the classic order ticket's fields.
 */
public class OrderEntryDataHolder extends BaseOrderEntryDataHolder implements OrderSideAware {

    /** The texts of a yes/no entry's two values. */
    public static final String TRUE_TEXT = "Yes";
    public static final String FALSE_TEXT = "No";

    /** How the order of an allocation group is shared out, or null for an order of one account. */
    public AllocationMethods allocationMethod() {
        return m_allocationMethod;
    }

    /** The allocation's values fit its method (e.g. percentages that add up). */
    public boolean isAllocationValid() {
        return !isAllocationAccount() || (m_allocationMethod != null && m_allocationMethod != AllocationMethods.INVALID);
    }

    /** The ticket screen the fields live on. */
    public OrderEntryActivity getHost() {
        return orderEntryPage();
    }

    /** Whether the order's type takes a price the user may change. */
    public boolean isPriceEditable() {
        return isEditable() && !isNoLimitPrice();
    }

    /** The cost report settings of the order's account, or null. */
    public orders.CostReportInfo getCostReportInfo() {
        return orderRulesResponse() != null ? orderRulesResponse().getCostReportInfo() : null;
    }

    /** The ticket's layout: the basic one or one with more settings. */
    public enum Mode {
        BASIC,
        ADVANCED;

        public boolean basic() {
            return this == BASIC;
        }
    }

    /** The layout the ticket shows. */
    public Mode getMode() {
        return m_advancedMode ? Mode.ADVANCED : Mode.BASIC;
    }

    /** The highest value the ticket's number entries take, or null for no limit. */
    public Double getMaxLimit() {
        return null;
    }

    /** Fills the ticket's quantity (a tap on the position amount). */
    public void setQuantity(double quantity) {
        setOrderSize(quantity);
    }

    /** A placed order's entries can't be changed. */
    public boolean isReadOnly() {
        return isPlaced();
    }

    /** Whether the order has been placed (the ticket shows a placed order). */
    public boolean isPlaced() {
        return placedOrder() != null;
    }

    /** The time in force can be chosen: not on a placed order. */
    public boolean isTifEnabled() {
        return !isReadOnly();
    }

    /** The order the time in force is checked against: its type and parameters. */
    public orders.Order getOrderParameters() {
        return getOrder();
    }

    /** The time in force suits the order: it names no order types, or the order's type is among them. */
    public boolean isTifValidForOrder(orders.Order order, orders.OrderForm tif) {
        if (orders.OrderForm.isEmpty(tif) || orders.Order.isEmpty(order) || tif.orderTypes().isEmpty()) {
            return true;
        }
        return tif.orderTypes().contains(order.orderType());
    }

    /** The time in force may be picked for the order: it suits it and the rules offer it (all do while no rules came). */
    public boolean isTifSelectableForOrder(orders.Order order, orders.OrderForm tif) {
        orders.OrderRulesResponse rules = orderRulesResponse();
        java.util.List tifs = rules != null ? rules.getTifs() : null;
        return isTifValidForOrder(order, tif) && (tifs == null || tifs.isEmpty() || tifs.contains(tif));
    }

    /** The ticket's layout as a number: 0 basic, 1 advanced (where a time in force's options can be changed). */
    public int getEntryMode() {
        return getMode() != null ? getMode().ordinal() : 0;
    }

    /** The order leads its one-cancels-another group: no other order is staged in a group yet. */
    public boolean isOcaPrimary() {
        OneCancelsAnotherController oca = ocaController();
        return oca == null || !oca.hasStagedOrders();
    }

    /** The order belongs to a one-cancels-another group being built (orders are staged in it). */
    public boolean isOneCancelsAnother() {
        OneCancelsAnotherController oca = ocaController();
        return oca != null && oca.hasStagedOrders();
    }

    /**
     * The time in force moved into or out of an overnight one (overnight: the new one is): the order now trades in
     * the overnight session or no longer does, so every field shows its value again.
     */
    public void onOvernightTifChanged(boolean overnight, orders.OrderForm oldTif) {
        utils.Logger.log("OrderEntryDataHolder.onOvernightTifChanged overnight=" + overnight + " old=" + oldTif);
        refresh();
    }

    /** The order's account is an allocation group. */
    public boolean isAllocationAccount() {
        return account() != null && account().isAllocation();
    }

    /** An order of an allocation group (shared out by a method) rather than of one account. */
    public boolean isAllocationOrder() {
        return allocationMethod() != null;
    }

    // ---- the classic ticket's order form (OrderEditFragment's holder) ----

    private final EntryFieldEvents m_limitPriceEvents = new EntryFieldEvents();
    private final EntryFieldEvents m_quantityEvents = new EntryFieldEvents();
    private final PresetState m_presetState = new PresetState();
    private AllocationMethods m_allocationMethod;
    private orders.OrderTypeToken m_orderType;
    private orders.OrderForm m_tif;
    private Double m_limitPrice;
    private Double m_stopPrice;
    private Double m_triggerPrice;
    private Double m_priceCap;
    private Double m_orderSize;
    private Double m_profitTakerPrice;
    private Double m_stopLossPrice;
    private orderform.OrderEntryDataSource.ControlType m_controlType = orderform.OrderEntryDataSource.ControlType.NOT_MODIFIED;
    private boolean m_trailingStop;
    private boolean m_fractional;
    private boolean m_cashQuantity;
    private boolean m_advancedMode;
    private boolean m_previewExpanded;
    private boolean m_previewValidated;
    private boolean m_saving;
    private boolean m_controlsEnabled = true;
    private boolean m_overnightTrading;
    private boolean m_listening;
    private boolean m_modified;
    private boolean m_attachedModified;
    private boolean m_priceCapChanged;
    private int m_view;
    private String m_clarification;
    private String m_fundsOnHold;
    private account.ComplianceAnnotationInfo m_fundsOnHoldInfo;
    private BuyingPowerInfo m_buyingPower;
    private orders.OrderRulesResponse m_attachedRules;
    private OrderDataParcelable m_savedOrder;

    /** A holder with no page yet (it gets one through setOrderEntryPage). */
    public OrderEntryDataHolder() {
    }

    /** A holder of the classic ticket, talking to its page (OrderEditProvider). */
    public OrderEntryDataHolder(OrderEntryPage page) {
        super(page);
    }

    /** Whether the trading presets were applied to the order and their notice is suppressed. */
    public static class PresetState {
        private boolean m_suppressed;

        public boolean isSuppressed() {
            return m_suppressed;
        }

        public void setSuppressed(boolean suppressed) {
            m_suppressed = suppressed;
        }
    }

    public PresetState presetState() {
        return m_presetState;
    }

    /** The touch events of the limit price entry (keyboard, drop-down, spinner). */
    public EntryFieldEvents limitPriceEditor() {
        return m_limitPriceEvents;
    }

    /** The touch events of the quantity entry. */
    public EntryFieldEvents quantityEditor() {
        return m_quantityEvents;
    }

    @Override
    public orders.Order getOrder() {
        return m_orderType != null ? new orders.Order(m_orderType) : null;
    }

    @Override
    public void applyOrder(orders.Order order, boolean readOnly) {
        m_orderType = order != null ? order.getToken() : null;
        setReadOnly(readOnly);
        markModified();
    }

    @Override
    public OrderDataParcelable toParcelable(OrderDataParcelable.ParcelableContext context) {
        OrderDataParcelable data = new OrderDataParcelable();
        data.accountId(accountId());
        data.side(side() != 0 ? String.valueOf(side()) : null);
        data.quantity(m_orderSize != null ? String.valueOf(m_orderSize) : null);
        data.orderType(m_orderType != null ? m_orderType.key() : null);
        data.limitPrice(m_limitPrice != null ? String.valueOf(m_limitPrice) : null);
        data.stopPrice(m_stopPrice != null ? String.valueOf(m_stopPrice) : null);
        return data;
    }

    /** Takes a duplicated order's values. */
    public void updateFrom(OrderDataParcelable data) {
        if (data == null) {
            return;
        }
        m_savedOrder = data;
        if (data.orderType() != null) {
            m_orderType = orders.OrderTypeToken.fromKey(data.orderType());
        }
        m_orderSize = OrderUtils.parseDoubleOrNull(data.quantity());
        m_limitPrice = OrderUtils.parseDoubleOrNull(data.price());
        m_stopPrice = OrderUtils.parseDoubleOrNull(data.auxPrice());
        markModified();
        showEntries();
    }

    @Override
    public control.Record record() {
        return orderEntryPage() != null ? orderEntryPage().getRecordOrSnapshot() : null;
    }

    @Override
    public control.Record getRecordOrSnapshot() {
        return record();
    }

    // ---- the price and quantity entries of the ticket's screen ----

    private android.widget.EditText m_limitPriceEntry;
    private android.widget.EditText m_quantityEntry;
    private android.widget.EditText m_stopPriceEntry;
    private boolean m_showingEntries;

    /** Binds the ticket's limit price and quantity entries (when its screen has them) and shows the values. */
    @Override
    public void setFragment(BaseOrderEditFragment fragment) {
        super.setFragment(fragment);
        android.view.View root = fragment != null ? fragment.getView() : null;
        if (root == null) {
            return;
        }
        m_limitPriceEntry = root.findViewById(zenralio.app.R.id.LmtPriceEditor);
        m_quantityEntry = root.findViewById(zenralio.app.R.id.QuantityEditor);
        m_stopPriceEntry = root.findViewById(zenralio.app.R.id.StopPriceEditor);
        bindEntry(m_limitPriceEntry, m_limitPriceEvents, true);
        bindEntry(m_stopPriceEntry, m_limitPriceEvents, true);
        bindEntry(m_quantityEntry, m_quantityEvents, false);
        m_orderTypeChoice = root.findViewById(zenralio.app.R.id.oe_order_type);
        m_tifChoice = root.findViewById(zenralio.app.R.id.oe_tif);
        bindChoice(m_orderTypeChoice, m_orderTypes);
        bindChoice(m_tifChoice, m_tifs);
        showEntries();
    }

    // ---- the order type and time in force rows: the choices of the order rules ----

    private android.widget.Spinner m_orderTypeChoice;
    private android.widget.Spinner m_tifChoice;
    private final java.util.List<orders.OrderTypeToken> m_orderTypes = new java.util.ArrayList<>();
    private final java.util.List<orders.OrderForm> m_tifs = new java.util.ArrayList<>();

    /** New rules: their order types and times in force are offered; a new order takes the first of each. */
    @Override
    public void applyOrderRules(orders.OrderRulesResponse rules, char side) {
        if (rules != null && !rules.getRules(true).isEmpty()) {
            m_orderTypes.clear();
            for (orders.Order order : rules.getRules(true)) {
                m_orderTypes.add(order.getToken());
            }
            m_tifs.clear();
            for (Object tif : rules.getTifs() != null ? rules.getTifs() : java.util.Collections.emptyList()) {
                m_tifs.add((orders.OrderForm) tif);
            }
            m_orderType = m_orderType != null ? m_orderType : m_orderTypes.get(0);
            m_tif = m_tif != null || m_tifs.isEmpty() ? m_tif : m_tifs.get(0);
            showChoices(m_orderTypeChoice, m_orderTypes);
            showChoices(m_tifChoice, m_tifs);
        }
        super.applyOrderRules(rules, side);
    }

    /** A pick in a row sets the order's type (the page shows the rows the type takes) or its time in force. */
    private void bindChoice(android.widget.Spinner choice, final java.util.List<?> values) {
        if (choice == null) {
            return;
        }
        choice.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                Object value = position < values.size() ? values.get(position) : null;
                if (value instanceof orders.OrderTypeToken && value != m_orderType) {
                    m_orderType = (orders.OrderTypeToken) value;
                    showEntries();
                    markModified();
                    orderEntryPage().checkButtons();
                } else if (value instanceof orders.OrderForm && !value.equals(m_tif)) {
                    setTif((orders.OrderForm) value);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    private static void showChoices(android.widget.Spinner choice, java.util.List<?> values) {
        if (choice == null) {
            return;
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object value : values) {
            names.add(value instanceof orders.OrderForm ? ((orders.OrderForm) value).tif().displayName()
                    : ((orders.OrderTypeToken) value).displayName());
        }
        choice.setAdapter(new android.widget.ArrayAdapter<>(choice.getContext(), android.R.layout.simple_spinner_item, names));
        choice.setVisibility(values.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    private static void select(android.widget.Spinner choice, java.util.List<?> values, Object value) {
        if (choice != null && values.indexOf(value) >= 0 && choice.getSelectedItemPosition() != values.indexOf(value)) {
            choice.setSelection(values.indexOf(value));
        }
    }

    /** Typing in an entry sets the order's limit price or size (text that is no number clears it). */
    private void bindEntry(android.widget.EditText entry, final EntryFieldEvents events, final boolean price) {
        if (entry == null) {
            return;
        }
        entry.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable text) {
                if (m_showingEntries) {
                    return;
                }
                events.keyboardTouched();
                Double value = OrderUtils.parseDoubleOrNull(text.toString().trim());
                if (entry == m_stopPriceEntry) {
                    m_stopPrice = value;
                } else if (price) {
                    m_limitPrice = value;
                } else {
                    m_orderSize = value;
                    setLastModifiedControl(orderform.OrderEntryDataSource.ControlType.QUANTITY);
                }
                markModified();
                orderEntryPage().checkButtons();
            }
        });
    }

    /** Shows the order's limit price and size in the entries (the user's typing is not echoed back). */
    private void showEntries() {
        m_showingEntries = true;
        try {
            showEntry(m_limitPriceEntry, m_limitPrice);
            showEntry(m_quantityEntry, m_orderSize);
            showEntry(m_stopPriceEntry, m_stopPrice);
            if (m_stopPriceEntry != null) {
                // a stop or stop limit order takes its stop price here
                boolean stop = m_orderType == orders.OrderTypeToken.STOP || m_orderType == orders.OrderTypeToken.STOP_LIMIT;
                m_stopPriceEntry.setVisibility(stop ? android.view.View.VISIBLE : android.view.View.GONE);
            }
            select(m_orderTypeChoice, m_orderTypes, m_orderType);
            select(m_tifChoice, m_tifs, m_tif);
        } finally {
            m_showingEntries = false;
        }
    }

    private static void showEntry(android.widget.EditText entry, Double value) {
        if (entry == null) {
            return;
        }
        Double shown = OrderUtils.parseDoubleOrNull(entry.getText().toString().trim());
        if (value == null ? shown != null : !value.equals(shown)) {
            entry.setText(value == null ? "" : java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        showEntries();
    }

    /** The order's account: the one the ticket's subscription selected (the default account until one is chosen). */
    @Override
    public account.Account getAccount() {
        BaseOrderEditFragment fragment = fragment();
        Object subscription = fragment != null ? fragment.getSubscription() : null;
        return subscription instanceof BaseOrderActivity ? ((BaseOrderActivity) subscription).getAccount() : null;
    }

    @Override
    public CryptoDisplayRule getCryptoDisplayRule() {
        orders.Order order = getOrder();
        return app.contracts2.SecurityType.isCrypto(getSecurityType()) && order != null
                ? CryptoDisplayRule.getByOrderTypeAndSide(order.getToken(), side()) : null;
    }

    /** Takes a placed order's values (its quantity, type and price; its stop price from the followed order's data). */
    public void updateFrom(orders.OrderEntry order) {
        if (order != null && order.hasStatus()) {
            updateFrom(OrderDataParcelable.fromOrder(order).stopPrice(placedOrder() != null ? app.brarovia.FieldTags.STOP_PRICE.get(placedOrder().fields()) : null));
        }
    }

    /** Back to the placed order's values: the user's changes are dropped. */
    public void restoreOrder(orders.OrderEntry order) {
        updateFrom(order);
        clearModifications();
    }

    /** Shows a placed order for changing: its values, none of them changed yet. */
    public void applyOrder(orders.OrderEntry order) {
        restoreOrder(order);
        initEditMode();
    }

    /** The followed order's data arrived: the form shows its values. */
    @Override
    public void updateFromOrder(orders.OrderPreview order) {
        super.updateFromOrder(order);
        BaseOrderActivity subscription = fragment() != null ? (BaseOrderActivity) fragment().getSubscription() : null;
        orders.OrderEntry entry = subscription != null ? subscription.order() : null;
        if (entry instanceof orders.OrderEntry.Existing) {
            // the placed order's time in force, as its data gives it
            Object tif = order != null ? order.getTifKey() : null;
            m_tif = tif != null && orders.OrderForm.isKnown(tif.toString()) ? new orders.OrderForm(tif.toString(), 0) : m_tif;
            applyOrder(entry);
        }
    }

    public String accountId() {
        return account() != null ? account().accountId() : null;
    }

    public orders.OrderTypeToken orderType() {
        return m_orderType;
    }

    public Double limitPrice() {
        return m_limitPrice;
    }

    public Double stopPrice() {
        return m_stopPrice;
    }

    public Double triggerPrice() {
        return m_triggerPrice;
    }

    public Double priceCap() {
        return m_priceCap;
    }

    public Double orderSize() {
        return m_orderSize;
    }

    public Double quantity() {
        return m_orderSize;
    }

    /** The size of a position (its text, as PositionDataHolder keeps it) as the most an order may close; null for none. */
    public Double getPriceForPosition(String position) {
        Double size = OrderUtils.parseDoubleOrNull(position);
        return size != null ? Math.abs(size) : null;
    }

    public void setLimitPrice(double price) {
        m_limitPrice = price;
        markModified();
        showEntries();
    }

    public void setStopPrice(double price) {
        m_stopPrice = price;
        markModified();
    }

    public void setTriggerPrice(double price) {
        m_triggerPrice = price;
        markModified();
    }

    public void setPriceCap(double price) {
        m_priceCap = price;
        markPriceCapChanged();
    }

    public void setOrderSize(double size) {
        m_orderSize = size;
        setLastModifiedControl(orderform.OrderEntryDataSource.ControlType.QUANTITY);
        markModified();
        showEntries();
    }

    /** The price a chart or ladder tap chose: the limit price of a priced order, else the stop price. */
    public void setDominantPrice(Double price) {
        if (price == null) {
            return;
        }
        if (isNoLimitPrice() && m_stopPrice != null) {
            setStopPrice(price);
        } else {
            setLimitPrice(price);
        }
    }

    public void setDominantPrice(double price) {
        setDominantPrice(Double.valueOf(price));
    }

    /** The exit strategy's profit taker and stop loss prices (Double.MAX_VALUE: unset). */
    public void setExitStrategyPrices(Double profitTakerPrice, Double stopLossPrice) {
        m_profitTakerPrice = control.AppLocale.isUnset(profitTakerPrice) ? null : profitTakerPrice;
        m_stopLossPrice = control.AppLocale.isUnset(stopLossPrice) ? null : stopLossPrice;
        m_attachedModified = true;
    }

    public void setTif(orders.OrderForm tif) {
        m_tif = tif;
        markModified();
    }

    public void setSide(char side) {
        initSide(side);
    }

    public void setOvernight(boolean overnight) {
        setOvernightTrading(overnight);
    }

    public void setOvernightTrading(boolean overnight) {
        boolean changed = m_overnightTrading != overnight;
        m_overnightTrading = overnight;
        if (changed) {
            onOvernightTifChanged(overnight, m_tif);
        }
    }

    public boolean isTrailingStop() {
        return m_trailingStop;
    }

    public void setTrailingStop(boolean trailingStop) {
        m_trailingStop = trailingStop;
    }

    public boolean isFractional() {
        return m_fractional;
    }

    public void setFractional(boolean fractional) {
        m_fractional = fractional;
    }

    /** The contract takes fractional quantities. */
    public boolean isFractionalEligible() {
        return record() != null && record().isFractional();
    }

    /** The quantity is not a whole number. */
    public boolean isFractionalQuantity() {
        return m_orderSize != null && m_orderSize != Math.floor(m_orderSize);
    }

    @Override
    public boolean isCashQuantity() {
        return m_cashQuantity;
    }

    public void setCashQuantity(boolean cashQuantity) {
        m_cashQuantity = cashQuantity;
        setAmountMode(cashQuantity);
    }

    /** Back to a quantity in shares (a cash quantity turned down). */
    public void resetQuantityMode() {
        setCashQuantity(false);
        refresh();
    }

    public boolean isAdvancedMode() {
        return m_advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode) {
        m_advancedMode = advancedMode;
    }

    public boolean isPreviewExpanded() {
        return m_previewExpanded;
    }

    /** An open preview asks the server for the order's cost report (shown by onOrderPreview); a closed one hides it. */
    public void setPreviewExpanded(boolean expanded) {
        m_previewExpanded = expanded;
        if (expanded && orderEntryPage() != null) {
            orderEntryPage().requestOrderPreview();
        } else {
            showPreview(null);
        }
    }

    /** The cost report of the ticket's preview: the order's value, commission and total. */
    private void showPreview(ic.OrderPreviewRequest.OrderPreviewData result) {
        android.view.View root = fragment() != null ? fragment().getView() : null;
        android.view.View section = root != null ? root.findViewById(zenralio.app.R.id.impact_section) : null;
        if (section != null) {
            new ImpactSection(root, section).update(result);
        }
    }

    /** A preview of the current values came back without errors. */
    public boolean isPreviewValidated() {
        return m_previewValidated;
    }

    /** The rules ask for a preview before the order is sent (a cost report). */
    public boolean previewRequired() {
        orders.CostReportInfo info = getCostReportInfo();
        return info != null && info.allowsCostReport();
    }

    public void onOrderPreview(ic.OrderPreviewRequest.OrderPreviewData result, ActivityRef listener) {
        m_previewValidated = result != null && result.isSuccess();
        showPreview(m_previewExpanded ? result : null);
    }

    public void setSaving(boolean saving) {
        m_saving = saving;
    }

    public boolean isSaving() {
        return m_saving;
    }

    public orderform.OrderEntryDataSource.ControlType controlType() {
        return m_controlType;
    }

    public void setControlType(orderform.OrderEntryDataSource.ControlType type) {
        m_controlType = type;
        setLastModifiedControl(type);
    }

    public void setControlsEnabled(boolean enabled) {
        m_controlsEnabled = enabled;
        setReadOnly(!enabled);
    }

    /** The price and quantity entries follow the order's editability. */
    public void updateControls() {
        setControlsEnabled(isOrderEditable());
    }

    public void refreshControls() {
        refresh();
    }

    public void refreshLayout() {
        if (orderEntryPage() != null) {
            orderEntryPage().refreshLayout();
        }
    }

    /** Puts the focus back on the entry the user last changed. */
    public void restoreFocus() {
        setLastModifiedControl(m_controlType);
    }

    /** From now on the user's changes count as modifications. */
    public void startListening() {
        m_listening = true;
    }

    private void markModified() {
        if (m_listening) {
            m_modified = true;
            m_previewValidated = false;
        }
    }

    public void markPriceCapChanged() {
        m_priceCapChanged = true;
        markModified();
    }

    public boolean hasChanges() {
        return m_modified || m_priceCapChanged;
    }

    public boolean hasAttachedChanges() {
        return m_attachedModified;
    }

    /** The typed values are taken into the order (an entry being edited is finished). */
    public void commitEdits() {
        refresh();
    }

    public void resetModifications() {
        if (m_savedOrder != null) {
            updateFrom(m_savedOrder);
        }
        clearModifications();
    }

    public void clearModifications() {
        m_modified = false;
        m_attachedModified = false;
        m_priceCapChanged = false;
    }

    /** The order is new, or a placed order that is not done yet. */
    public boolean isOrderEditable() {
        return isNewOrder() || !isDone();
    }

    /** A placed order that can't be cancelled here (a done one). */
    public boolean isCancelRestricted() {
        return isDone();
    }

    /** What keeps the order from being sent, or null. */
    public String validationError() {
        if (account() == null) {
            return "You must specify account";
        }
        if (m_orderSize == null || m_orderSize <= 0) {
            return "Invalid quantity";
        }
        if (!isNoLimitPrice() && m_limitPrice == null) {
            return "Invalid price";
        }
        if (!isAllocationValid()) {
            return "Invalid allocation";
        }
        return null;
    }

    /** The order type takes no limit price (market, stop...). */
    public boolean isNoLimitPrice() {
        return m_orderType == null || orders.OrderTypeToken.isMarketType(m_orderType) || m_orderType == orders.OrderTypeToken.STOP
                || m_orderType == orders.OrderTypeToken.TRAIL;
    }

    /** The limit price stays shown for a combo (its net price is a debit or a credit). */
    public boolean isLimitPriceForced() {
        return isComboOrder() && m_orderType != null && !orders.OrderTypeToken.isMarketType(m_orderType);
    }

    public boolean isLimitPriceHidden() {
        return isEventTraderMode();
    }

    /** The source of the price of an order priced from the market: the side's quote. */
    public String priceSource() {
        return side() == 'S' ? "bid" : "ask";
    }

    public boolean isComboOrder() {
        return app.contracts2.SecurityType.isBagType(getSecurityType());
    }

    public boolean isCloseOrder() {
        return isClosePosition();
    }

    public boolean isEventTraderMode() {
        return record() != null && record().isEventTrader();
    }

    public void setClarification(String clarification) {
        m_clarification = clarification;
    }

    public String clarification() {
        return m_clarification;
    }

    public void setBuyingPower(BuyingPowerInfo buyingPower) {
        m_buyingPower = buyingPower;
        updateAccountData();
    }

    public void setFundsOnHold(String value, account.ComplianceAnnotationInfo info) {
        m_fundsOnHold = value;
        m_fundsOnHoldInfo = info;
        updateAccountData();
    }

    /** The account data row shows the buying power and funds on hold. */
    public void updateAccountData() {
        if (orderEntryPage() != null && m_buyingPower != null) {
            orderEntryPage().setBuyingPowerAvailableFunds(m_buyingPower);
        }
    }

    public void updateAccountDataVisibility() {
        updateAccountData();
    }

    public void updateAskIbotVisibility() {
        refresh();
    }

    public void updateFractionsAd() {
        refresh();
    }

    public void updateChildOrders() {
        refresh();
    }

    public void onRecordUpdated() {
        refresh();
    }

    public void onOcaGroupChanged() {
        refresh();
    }

    public void onOrderSubmitted() {
        setSubmitted(true);
        clearModifications();
    }

    /** The page shows another view of the form (e.g. after a cash quantity notice). */
    public void switchView(int view) {
        m_view = view;
        refresh();
    }

    /** The attached orders' rules (profit taker and stop loss). */
    public void applyAttachedOrderRules(orders.OrderRulesResponse rules) {
        m_attachedRules = rules;
    }

    public orders.AttachOrderDisplayStatus takeProfitStatus() {
        return m_profitTakerPrice != null ? orders.AttachOrderDisplayStatus.forToken(orders.OrderTypeToken.LIMIT) : null;
    }

    public orders.AttachOrderDisplayStatus stopLossStatus() {
        return m_stopLossPrice != null ? orders.AttachOrderDisplayStatus.forToken(orders.OrderTypeToken.STOP) : null;
    }

    public void processIbalgoConfig() {
        refresh();
    }

    public void processIbalgoParameters() {
        refresh();
    }

    /** The title line under the symbol: side, size and type. */
    public String subtitle() {
        StringBuilder b = new StringBuilder();
        if (side() != 0) {
            b.append(side() == 'B' ? "Buy" : "Sell");
        }
        if (m_orderSize != null) {
            b.append(' ').append(orders.OrderRulesResponse.plainFormat.format(m_orderSize));
        }
        if (m_orderType != null) {
            b.append(' ').append(m_orderType.key());
        }
        return b.toString().trim();
    }

    /** The transmit slider's texts and state follow the side and whether a preview comes first. */
    public void updateTransmitSlider(zenralio.shared.ui.component.TwsSlider slider) {
        if (slider == null) {
            return;
        }
        boolean preview = previewRequired() && !isPreviewValidated();
        slider.setText(app.resources.AndroidResources.getString(preview ? zenralio.app.R.string.PREVIEW_ORDER
                : side() == 'B' ? zenralio.app.R.string.SLIDE_TO_BUY : zenralio.app.R.string.SLIDE_TO_SELL));
        slider.setProgressText(app.resources.AndroidResources.getString(zenralio.app.R.string.SUBMITTING));
        slider.setEnabled(m_controlsEnabled && !isSubmitted());
    }

    public void updateModifySlider(zenralio.shared.ui.component.TwsSlider slider) {
        if (slider != null) {
            slider.setEnabled(hasChanges() || hasAttachedChanges());
        }
    }

    public void bindModifySlider(zenralio.shared.ui.component.TwsSlider slider) {
        updateModifySlider(slider);
    }

    public void updatePreviewButton(com.google.android.material.floatingactionbutton.FloatingActionButton button) {
        if (button != null) {
            button.setEnabled(m_controlsEnabled);
            button.setActivated(m_previewExpanded);
        }
    }

    /** The order to send, from the form's values; throws when a value is missing. */
    public orders.OrderRequest createOrderRequest(String conidEx, Long orderId, String localOrderId, Boolean closePosition,
                                                  String partitionId, OrderRequestFlags flags) throws messages.InvalidDataException {
        String error = validationError();
        if (error != null) {
            throw new messages.InvalidDataException(error);
        }
        orders.OrderRequest request = orders.OrderRequest.create(accountId(), conidEx, m_orderSize, null, null, null, m_orderType,
                side(), m_limitPrice != null && !isNoLimitPrice() ? m_limitPrice : Double.MAX_VALUE, m_stopPrice != null ? m_stopPrice : Double.MAX_VALUE,
                localOrderId, null, m_tif != null ? m_tif.toString() : null, m_overnightTrading, null, null,
                null, m_cashQuantity);
        if (orderId != null) {
            request.setOrderId(orderId);
            request.setModify(true);
        }
        // the exit strategy's brackets go with the order, on the side opposite its own (as ExitStrategySubscription makes them)
        if (m_profitTakerPrice != null) {
            request.addAttachedOrder(orders.OrderRequest.createChild(accountId(), conidEx, side(), m_orderSize, null, null, orders.OrderTypeToken.LIMIT,
                    side(), m_profitTakerPrice, Double.MAX_VALUE, null, localOrderId, orders.OrderConstants.DEFAULT_TIF.code(), false, false, null, null, false));
        }
        if (m_stopLossPrice != null) {
            request.addAttachedOrder(orders.OrderRequest.createChild(accountId(), conidEx, side(), m_orderSize, null, null, orders.OrderTypeToken.STOP,
                    side(), Double.MAX_VALUE, m_stopLossPrice, null, localOrderId, orders.OrderConstants.DEFAULT_TIF.code(), false, false, null, null, false));
        }
        // the one-cancels-another group goes with its first order: the group's other orders, all
        // under the first order's id and the group's type
        OneCancelsAnotherController oca = ocaController();
        if (flags.withOcaGroup && oca != null && oca.isOcaAvailable()) {
            oca.stageGroupParentOrder();
            java.util.List<orders.OrderRequest> group = oca.getStagedOrderRequests();
            for (orders.OrderRequest member : group) {
                member.setOcaGroup(localOrderId);
                member.setOcaType(oca.getGroupCodeName());
                if (member != group.get(0)) {
                    request.addOcaOrder(member);
                }
            }
            request.setOcaGroup(localOrderId);
            request.setOcaType(oca.getGroupCodeName());
        }
        return request;
    }

    /** The side code of an order's action ('B' buy, 'S' sell). */
    public static char toSideChar(control.PositionEventType action) {
        return action.getCode();
    }

    // ---- read by the quantity and amount fields (QuantityField, AbstractAmountEntry) ----

    /** The type of the order being entered; EMPTY when none is chosen yet. */
    public orders.OrderTypeToken getOrderTypeInfo() {
        orders.OrderTypeToken type = getOrderType();
        return type != null ? type : orders.OrderTypeToken.EMPTY;
    }

    /** The size the ticket holds (e.g. from a position it was opened with), or null. */
    public Double getSuggestedQuantity() {
        return orderSize();
    }

    /** The size the contract's order rules suggest, or null. */
    public Double getSuggestedAmount() {
        orders.OrderRulesResponse rules = getOrderRules();
        return rules != null ? rules.getOrderSize() : null;
    }

    /** The order takes no changes (read-only or sent). */
    public boolean isLocked() {
        return !isEditable();
    }

    /** The order types the contract's rules allow (none before the rules arrive). */
    public java.util.List<orders.Order> getAllowedOrderTypes() {
        orders.OrderRulesResponse rules = getOrderRules();
        return rules != null ? rules.getRules(true) : new orders.OrderTypeList();
    }

    /** The contract can be ordered by an amount of money instead of a number of units. */
    public boolean isAlternateTypeSupported() {
        control.Record record = getRecordOrSnapshot();
        String secType = record != null ? record.getSecType() : null;
        return secType != null && CashQuantitySupport.isSupported(app.contracts2.SecurityType.fromCode(secType));
    }

    /** The cash amount can be entered: the contract takes it and the order can still change. */
    public boolean isCashQuantityEnabled() {
        return isAlternateTypeSupported() && isEditable();
    }
}
