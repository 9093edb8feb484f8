package zenralio.shared.activity.orders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import account.Account;

import app.contracts2.SecurityType;
import app.orders.editor.OrderEditorState;

import control.Record;

import orders.Order;
import orders.OrderConstants;
import orders.OrderFieldType;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.PositionDataHolder;

import strings.StringUtils;

/**
 * The state behind an order ticket's editors (see {@link OrderEditorState}), with the order being
 * edited: the ticket's fields (items, in screen order), the order rules they follow, and where
 * the order stands (new, edited, submitted, done).
 */
public abstract class BaseOrderEntryDataHolder implements OrderEditorState, Iterable<OrderEditor> {

    /** The order time field (a manual order time). */
    public static final OrderFieldType ORDER_TIME_FIELD = new OrderFieldType("orderTime");
    /** The limit price field's data. */
    public static final OrderFieldType PRICE = new OrderFieldType("price");
    /** The rules of the ticket's number entries (the size increment). */
    /** The order type row's parameter. */
    public static final OrderFieldType ORDER_TYPE_PARAM = new OrderFieldType("orderType");
    public static final OrderFieldType RULES_TYPE = new OrderFieldType("rules");
    public static final OrderFieldType TIF_FIELD = new OrderFieldType("tif");
    /** The cash amount field's data (an order by an amount of money). */
    public static final OrderFieldType AMOUNT_FIELD = new OrderFieldType("amount");
    /** The order-type spec of the default form's fields (QuantityField). */
    public static final orders.OrderTypeSpec DEFAULT_SPEC = new orders.OrderTypeSpec(orders.OrderTypeToken.DEFAULT_TYPE);

    /** What the order-type list offers: the basic types, or the algo strategies too. */
    public enum OrderTypeDropDownMode {
        BasicMode,
        IbAlgoMode;

        public boolean ibAlgo() {
            return this == IbAlgoMode;
        }
    }

    private OrderTypeDropDownMode m_orderTypeDropDownMode = OrderTypeDropDownMode.BasicMode;

    public OrderTypeDropDownMode getOrderTypeDropDownMode() {
        return m_orderTypeDropDownMode;
    }

    /** Switches what the order-type list offers; the user's choice (byUser) is logged, refresh shows every field again. */
    public void setOrderTypeDropDownMode(OrderTypeDropDownMode mode, boolean byUser, boolean refresh) {
        if (mode == null || mode == m_orderTypeDropDownMode) {
            return;
        }
        utils.Logger.log("order type list mode " + m_orderTypeDropDownMode + " -> " + mode + (byUser ? " (user)" : ""));
        m_orderTypeDropDownMode = mode;
        if (refresh) {
            refresh();
        }
    }

    private final List<OrderEntryItem> m_items = new ArrayList<>();
    /** The editors of a ticket built from editors (the impact ticket), in screen order. */
    private final List<OrderEditor> m_editors = new ArrayList<>();
    private BaseOrderEditFragment m_fragment;
    private OrderEntryPage m_page;
    private OrderRulesResponse m_orderRules;
    private char m_side;
    private boolean m_editMode;
    private boolean m_submitted;
    private boolean m_done;
    private boolean m_ocaAllowed;
    private boolean m_destroyed;
    private OrderPreview m_order;
    private PositionDataHolder m_positionData;
    private OrderConditionsController m_conditionsController;
    private OneCancelsAnotherController m_ocaController;

    public BaseOrderEntryDataHolder() {
    }

    /** A holder that talks to its page from the start. */
    public BaseOrderEntryDataHolder(OrderEntryPage page) {
        m_page = page;
    }

    /** Adds an editor (in screen order). */
    public void add(OrderEditor editor) {
        m_editors.add(editor);
    }

    @Override
    public java.util.Iterator<OrderEditor> iterator() {
        return m_editors.iterator();
    }

    /** The order being edited, or null while there is none yet. */
    public abstract Order getOrder();

    /** The ticket's fields as an order parcel (to save the screen's state, or to transmit). */
    public abstract OrderDataParcelable toParcelable(OrderDataParcelable.ParcelableContext context);

    /** Adds a field to the ticket (in screen order). */
    public void addItem(OrderEntryItem item) {
        m_items.add(item);
    }

    public int size() {
        return m_items.size();
    }

    public OrderEntryItem get(int index) {
        return m_items.get(index);
    }

    public OrderDataParcelable orderData(OrderDataParcelable.ParcelableContext context) {
        OrderDataParcelable data = toParcelable(context);
        // the contract as the order preview's header names it: its symbol
        return data != null && record() != null ? data.displayName(record().getSymbol()) : data;
    }

    public BaseOrderEditFragment fragment() {
        return m_fragment;
    }

    public void setFragment(BaseOrderEditFragment fragment) {
        m_fragment = fragment;
        // a ticket whose screen has the one-cancels-another row gets its controller (with the page and this holder)
        android.view.View root = fragment != null ? fragment.getView() : null;
        if (m_ocaController == null && m_page != null && root != null && root.findViewById(app.resources.ids.ViewIds.ocaPanel) != null) {
            m_ocaController = new OneCancelsAnotherController(root, m_page, this);
        }
    }

    /** The ticket's page (the screen side the fields talk to), or null. */
    public OrderEntryPage orderEntryPage() {
        return m_page;
    }

    public void setOrderEntryPage(OrderEntryPage page) {
        m_page = page;
    }

    public Account account() {
        return getAccount();
    }

    public SecurityType secType() {
        Record record = record();
        return record != null ? SecurityType.fromCode(record.getActiveSecType()) : null;
    }

    /** Shows every field's value again. */
    public void refresh() {
        for (OrderEntryItem item : m_items) {
            item.refresh();
        }
    }

    public void updateViews() {
        refresh();
    }

    /** The ticket edits a placed order (not a new one). */
    public void initEditMode() {
        m_editMode = true;
    }

    public boolean isEditMode() {
        return m_editMode;
    }

    public void initSide(char side) {
        m_side = side;
    }

    public char side() {
        return m_side;
    }

    public boolean isSubmitted() {
        return m_submitted;
    }

    public void setSubmitted(boolean submitted) {
        m_submitted = submitted;
    }

    /** An order went to the server from this ticket (it was submitted, or it is an edited order). */
    public boolean isOrderSent() {
        return m_submitted || (m_editMode && m_order != null);
    }

    /** The order reached a final state (filled, cancelled...): no field can change any more. */
    public void markDone() {
        m_done = true;
    }

    public boolean isDone() {
        return m_done;
    }

    /** Takes the placed order's state (after a submit or for an edited order); the editors take its values. */
    public void updateFromOrder(OrderPreview order) {
        onOrderPreview(order, m_editors, true, null);
    }

    /** The placed order, or null for a new order. */
    public OrderPreview placedOrder() {
        return m_order;
    }

    public boolean hasOrderRules() {
        return m_orderRules != null;
    }

    public void applyOrderRules(OrderRulesResponse rules, char side) {
        m_orderRules = rules;
        if (side != 0) {
            m_side = side;
        }
        // the editors of an editor-built ticket (options, increments) follow the rules too
        for (OrderEditor editor : m_editors) {
            if (editor instanceof BaseOrderParam && rules != null) {
                ((BaseOrderParam) editor).setRulesResponse(rules);
            }
        }
        refresh();
        // new rules decide whether the contract's kind can be grouped
        if (m_ocaController != null) {
            m_ocaController.refreshOcaState();
        }
    }

    public OrderRulesResponse orderRulesResponse() {
        return m_orderRules;
    }

    /** Takes the placed order's values (none for a new order) after new rules; keepDirty keeps changed fields. */
    public void updateFromDefaults(OrderPreview order, boolean keepDirty, OrderRulesType type) {
        onOrderPreview(order, m_editors, keepDirty, type);
        for (OrderEntryItem item : m_items) {
            if (!keepDirty) {
                item.setDirty(false);
            }
            item.refresh();
        }
    }

    /** The user changed a field that is not transmitted yet. */
    public boolean hasUnsavedChanges() {
        if (m_done) {
            return false;
        }
        for (OrderEntryItem item : m_items) {
            if (item.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /** Why the order can't be previewed (the first invalid field), or null when it can. */
    public String validateForPreview() {
        return isInputValid() ? null : "Order is not complete";
    }

    /** The request for the order rules of the secondary (attached) orders. */
    public JSONObject secondaryRulesRequest(OrderRulesType type, boolean secondary) {
        JSONObject json = new JSONObject();
        try {
            json.put("conidex", record() != null ? record().getConidExch() : null);
            json.put("side", String.valueOf(m_side));
            json.put("type", type != null ? type.toString() : null);
            json.put("secondary", secondary);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public void restoreFromSavedState(OrderDataParcelable data) {
        if (data != null && StringUtils.isNotEmpty(data.side())) {
            m_side = data.side().charAt(0);
        }
        refresh();
    }

    public Order getCurrentOrder() {
        return getOrder();
    }

    public PositionDataHolder positionData() {
        return m_positionData;
    }

    public void setPositionData(PositionDataHolder positionData) {
        m_positionData = positionData;
    }

    /** The time in force of the order, or null while none is chosen. */
    public OrderConstants validityType() {
        return null;
    }

    /** The contract can trade overnight (its rules offer an overnight time in force). */
    public boolean isOvernightEligible() {
        return m_orderRules != null && m_orderRules.supportsOvernightTrading();
    }

    public boolean isCashQuantity() {
        return false;
    }

    public boolean isWizardMode() {
        return false;
    }

    public boolean isAddOcaHidden() {
        return false;
    }

    public boolean isOcaAllowed() {
        return m_ocaAllowed;
    }

    public void setOcaAllowed(boolean allowed) {
        m_ocaAllowed = allowed;
    }

    public OrderConditionsController conditionsController() {
        return m_conditionsController;
    }

    public void setConditionsController(OrderConditionsController controller) {
        m_conditionsController = controller;
    }

    public OneCancelsAnotherController ocaController() {
        return m_ocaController;
    }

    public void setOcaController(OneCancelsAnotherController controller) {
        m_ocaController = controller;
    }

    /** The ticket is shown again. */
    public void resume() {
        m_destroyed = false;
        refresh();
    }

    /** The ticket's views are gone: the fields no longer show anything. */
    public void destroy() {
        m_destroyed = true;
        m_fragment = null;
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    // ---- The state the ticket's editors read (OrderEditorState), and the names the impact
    // ticket's holder (ImpactOrderEntryDataHolder) reads it under.

    private boolean m_readOnly;
    private boolean m_enabled = true;
    private boolean m_amountMode;
    private boolean m_submitting;
    private boolean m_restored;
    private boolean m_refreshing;
    private zenralio.shared.activity.orders.oe2.Oe2EditorType m_editorType;
    private orderform.OrderEntryDataSource.ControlType m_lastModified = orderform.OrderEntryDataSource.ControlType.NOT_MODIFIED;
    private final List<Runnable> m_whenReady = new ArrayList<>();

    public SecurityType getSecurityType() {
        return secType();
    }

    public OrderRulesResponse orderRules() {
        return orderRulesResponse();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return orderRulesResponse();
    }

    public boolean isModifyOrder() {
        return isEditMode();
    }

    @Override
    public boolean isModifying() {
        return isEditMode();
    }

    @Override
    public boolean isNewOrder() {
        return !isEditMode();
    }

    public OrderPreview getOrderPreview() {
        return placedOrder();
    }

    @Override
    public OrderPreview.OrderDetails getOrderDetails() {
        return placedOrder() instanceof OrderPreview.OrderDetails ? (OrderPreview.OrderDetails) placedOrder() : null;
    }

    /** New order rules: taken, then the tasks that waited for them run. */
    public void onOrderRulesResponse(OrderRulesResponse rules, char side) {
        applyOrderRules(rules, side);
        List<Runnable> tasks = new ArrayList<>(m_whenReady);
        m_whenReady.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** Runs the task now when the order rules are in, else once they arrive. */
    public void runWhenReady(Runnable task) {
        if (hasOrderRules()) {
            task.run();
        } else {
            m_whenReady.add(task);
        }
    }

    /** A preview (or the status) of the order: kept as the order shown. */
    public void onOrderPreview(OrderPreview preview, List editors, boolean persistLoaded, OrderRulesType type) {
        if (preview != null) {
            m_order = preview;
        }
    }

    public boolean isAmountMode() {
        return m_amountMode;
    }

    public void setAmountMode(boolean amountMode) {
        m_amountMode = amountMode;
    }

    public orderform.OrderEntryDataSource.ControlType getLastModifiedControl() {
        return m_lastModified;
    }

    public void setLastModifiedControl(orderform.OrderEntryDataSource.ControlType type) {
        m_lastModified = type;
    }

    /** Takes no more changes (a sent or closed order). */
    public void disableEditing() {
        m_enabled = false;
        setReadOnly(true);
    }

    public boolean isEnabled() {
        return m_enabled && !isDestroyed();
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
    }

    @Override
    public boolean isEditable() {
        return !isReadOnly() && !isSubmitted();
    }

    @Override
    public boolean isAmendable() {
        return isEditMode() && isEditable();
    }

    @Override
    public boolean isPriceEnabled() {
        return isEditable();
    }

    @Override
    public boolean isQuantityEnabled() {
        return isEditable();
    }

    @Override
    public boolean isSubmitEnabled() {
        return isEditable() && isInputValid() && !m_submitting;
    }

    @Override
    public boolean isInputValid() {
        return hasOrderRules() && getOrder() != null;
    }

    @Override
    public boolean isTradeReady() {
        return isSubmitted() || isDone();
    }

    @Override
    public boolean isSending() {
        return m_submitting;
    }

    @Override
    public void setSubmitting(boolean submitting) {
        m_submitting = submitting;
    }

    @Override
    public boolean isRefreshing() {
        return m_refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        m_refreshing = refreshing;
    }

    /** Whether the screen came back from saved state or shows a placed order (it then keeps the values it had). */
    public boolean isRestored() {
        return m_restored || isModifyOrder();
    }

    public void setRestored(boolean restored) {
        m_restored = restored;
    }

    /** What the validation shows before a preview; empty when the order may be previewed. */
    public StringBuilder buildValidationErrors() {
        String error = validateForPreview();
        return new StringBuilder(error != null ? error : "");
    }

    @Override
    public boolean allowOvernightTradingSwitch() {
        return orderEntryPage() != null && orderEntryPage().allowOvernightTradingSwitch();
    }

    @Override
    public boolean isOvernight() {
        return orderEntryPage() != null && orderEntryPage().isOvernight();
    }

    @Override
    public boolean isCloseSide() {
        return orderEntryPage() != null && orderEntryPage().isCloseSide();
    }

    @Override
    public boolean isClosePosition() {
        return orderEntryPage() != null && orderEntryPage().isClosePosition();
    }

    @Override
    public String orderOrigin() {
        return orderEntryPage() != null ? orderEntryPage().orderOrigin() : null;
    }

    @Override
    public void clearInputs() {
        if (orderEntryPage() != null) {
            orderEntryPage().clearInputs();
        }
    }

    @Override
    public SecurityType getSession() {
        return secType();
    }

    @Override
    public Order getOrderAction() {
        return getOrder();
    }

    @Override
    public void setEditorType(zenralio.shared.activity.orders.oe2.Oe2EditorType type) {
        m_editorType = type;
    }

    /** The editor the ticket's editor sheet shows, or null. */
    public zenralio.shared.activity.orders.oe2.Oe2EditorType getEditorType() {
        return m_editorType;
    }

    @Override
    public void resetEditorType(zenralio.shared.activity.orders.oe2.Oe2EditorType type) {
        if (m_editorType == type) {
            m_editorType = null;
        }
    }

    @Override
    public void setOrderMode(boolean amountMode, zenralio.shared.activity.orders.oe2.Oe2EditorType type) {
        setAmountMode(amountMode);
        setEditorType(type);
    }

    /** The limit price of the order shown, or null. */
    @Override
    public Double getLimitPrice() {
        Object price = placedOrder() != null ? placedOrder().getPrice() : null;
        return price != null ? OrderUtils.parseDoubleOrNull(price.toString()) : null;
    }

    /** The type of the order being edited, or null. */
    @Override
    public orders.OrderTypeToken getOrderType() {
        Order order = getOrder();
        return order != null ? order.getToken() : null;
    }

    /** The strategy of the list named name (by its name or id), or null. */
    public static orders.AlgoConfigs.AlgoConfig findAlgo(java.util.Collection algos, String name) {
        if (algos == null || name == null) {
            return null;
        }
        for (Object o : algos) {
            if (o instanceof orders.AlgoConfigs.AlgoConfig) {
                orders.AlgoConfigs.AlgoConfig algo = (orders.AlgoConfigs.AlgoConfig) o;
                if (name.equals(algo.getName()) || name.equals(algo.getId())) {
                    return algo;
                }
            }
        }
        return null;
    }
}
