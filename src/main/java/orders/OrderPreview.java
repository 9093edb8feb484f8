package orders;

import app.brarovia.FieldTags;

import messages.AnnotationResult;
import messages.MessageType;

/**
 * The server's answer to an order preview ("what if") request: the order's cost, commission,
 * margin and warnings, read from the reply fields.
 */
public class OrderPreview {
    public static final String MESSAGE_TYPE = "P";
    public static final String CANCEL_ALL_TYPE = "CA";

    private final AnnotationResult m_fields;

    public OrderPreview(AnnotationResult fields) {
        m_fields = fields == null ? new AnnotationResult() : fields;
    }

    /** The request that cancels every open order of an account (orderId -1: all of them). */
    public static MessageType cancelAll(String accountId, long orderId, String exchange, long lastUpdateSeconds) {
        MessageType m = new MessageType(CANCEL_ALL_TYPE);
        m.put(FieldTags.ACCOUNT_OR_ALLOC_ID, accountId);
        m.put(FieldTags.ORDER_ID, orderId);
        m.put(FieldTags.EXCHANGE, exchange);
        m.put(FieldTags.REQUEST_TIME, lastUpdateSeconds);
        return m;
    }

    /** The reply's fields (a followed order's current data for OrderDetails). */
    public MessageType fields() { return m_fields; }
    public boolean hasOrder() { return false; }
    public boolean isSuccess() { return !fields().has(FieldTags.ERROR_CODE.getId()); }
    public boolean hasStatus() { return fields().has(FieldTags.STATUS.getId()); }
    public String getStatus() { return FieldTags.STATUS.getString(fields()); }
    public String status() { return getStatus(); }
    public String getOrderId() { return FieldTags.ORDER_ID.getString(fields()); }
    /** The title the user gave the order, or null. */
    public String getOrderTitle() { return FieldTags.TITLE.getString(fields()); }
    /** The title of the order preset the order was made from, or null. */
    public String getPresetTitle() { return FieldTags.PRESET_TITLE.getString(fields()); }
    public String orderId() { return getOrderId(); }
    public String getWarningText() { return FieldTags.NOTICE.getString(fields()); }
    public boolean hasWarnings() { return getWarningText() != null; }
    public String getCommissionText() { return FieldTags.COST_REPORT.getString(fields()); }
    public String getAmountText() { return FieldTags.AMOUNT_DISPLAY.getString(fields()); }
    public String getMarginText() { return FieldTags.MARGIN_INFO.getString(fields()); }
    public String getCurrency() { return FieldTags.CURRENCY.getString(fields()); }
    public boolean requiresConfirmation() { return hasWarnings(); }
    /** The id the server gave this preview (its request), or null. */
    public String getPreviewId() { return FieldTags.REQUEST_ID.getString(fields()); }
    /** What the user confirms before the order goes: the preview's warning. */
    public String getConfirmation() { return getWarningText(); }
    /** The quantity a ticket shows: the placed order's own quantity while nothing was entered. */
    public Double adjustQuantity(Double entered) {
        String placed = FieldTags.QUANTITY.getString(fields());
        if (isPlaced() && (entered == null || entered == 0.0) && placed != null && !placed.isEmpty()) {
            try {
                return Double.valueOf(placed);
            } catch (NumberFormatException e) {
                return entered;
            }
        }
        return entered;
    }
    /** The order's manual order time: epoch millis (0: none) as a Long, or the field's stored text form. */
    public Object getTimeValue() {
        String text = FieldTags.TIME_VALUE.getString(fields());
        if (text == null || text.isEmpty()) {
            return null;
        }
        return text.matches("\\d+") ? (Object) Long.valueOf(text) : text;
    }
    /** The order's limit price as the server sent it (text), or null. */
    public Object getPrice() { return FieldTags.LIMIT_PRICE.getString(fields()); }
    /** The account the order is for, by its name (account or allocation id). */
    public Object getAccount() { return FieldTags.ACCOUNT_OR_ALLOC_ID.getString(fields()); }
    private static final FieldTags.DoubleTag PCT_CHANGE = new FieldTags.DoubleTag(6494, "PCT_CHANGE");
    /** The allocation's percent change (the PctChange allocation method), or null. */
    public Double getPctChange() { return PCT_CHANGE.get(fields()); }
    private static final FieldTags.TagRegistry ALLOCATION_METHOD = new FieldTags.TagRegistry(6495, "ALLOCATION_METHOD");
    /** How the allocation order is shared out (the method's key or name), or null. */
    public Object allocationMethod() { return ALLOCATION_METHOD.getString(fields()); }
    private static final FieldTags.DoubleTag FILLED_VALUE = new FieldTags.DoubleTag(6496, "FILLED_VALUE");
    private static final FieldTags.BooleanTag IN_CASH = new FieldTags.BooleanTag(6497, "IN_CASH");
    /** What the order's fills came to so far, or null. */
    public Double getFilledValue() { return FILLED_VALUE.get(fields()); }
    /** Whether the order is sized as an amount of cash rather than a quantity. */
    public boolean isInCash() { return Boolean.TRUE.equals(IN_CASH.get(fields())); }
    /** The account or allocation id the order is for. */
    public Object getAllocation() { return FieldTags.ACCOUNT_OR_ALLOC_ID.getString(fields()); }
    /** The order was placed: the server gave it an order id. */
    public boolean isPlaced() { return getOrderId() != null; }

    /** The algo strategy of an algo order, its editable parameters ("key<KV>value<ES>..."), and the read-only parameters the server reports (a JSON object). */
    public static final FieldTags.TagRegistry ALGO_STRATEGY = new FieldTags.TagRegistry(6460, "ALGO_STRATEGY");
    public static final FieldTags.TagRegistry ALGO_PARAMS = new FieldTags.TagRegistry(6461, "ALGO_PARAMS");
    public static final FieldTags.TagRegistry ALGO_PARAM_MAP = new FieldTags.TagRegistry(6462, "ALGO_PARAM_MAP");

    public boolean isAlgoOrder() { String s = ALGO_STRATEGY.getString(fields()); return s != null && !s.isEmpty(); }
    public String algoParams() { return ALGO_PARAMS.getString(fields()); }
    public boolean hasAlgoParamMap() { return fields().has(ALGO_PARAM_MAP.getId()); }

    /** The read-only algo parameters by name, or null when the order has none (or they cannot be read). */
    public java.util.Map<String, String> paramMap() {
        String json = ALGO_PARAM_MAP.getString(fields());
        if (json == null) {
            return null;
        }
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
            for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
            return map;
        } catch (org.json.JSONException e) {
            return null;
        }
    }
    /** The reply names the order's side (it describes a real order, not an empty answer). */
    public boolean isAvailable() { return getSideCode() != null; }
    /** The order's side code as sent (B/S...). */
    public String getSideCode() { return FieldTags.SIDE.getString(fields()); }
    /** The value of the ticket's number entry: the order size, as text. */
    /** The order type: its key as text. */
    public Object getOrderTypeValue() { return FieldTags.ORDER_TYPE.getString(fields()); }
    public Object getValueObject() { return FieldTags.QUANTITY.getString(fields()); }
    /** The quantity of an order by an amount of money (entry mode "cash"), else null. */
    public Object getCashQuantity() { return "cash".equals(FieldTags.QTY_ENTRY_MODE.getString(fields())) ? getValueObject() : null; }
    private static final FieldTags.TagRegistry DECISION_MAKER = new FieldTags.TagRegistry(6498, "DECISION_MAKER");
    /** The decision maker the order names (its key in OrderTypeCatalog), or null. */
    public Object getCatalogTag() { return DECISION_MAKER.getString(fields()); }
    /** The order's time in force as sent ("TIF" or "TIF:TYPE,TYPE:OPTION"), or null. */
    public Object getTimeInForce() { return FieldTags.TIFS.getString(fields()); }
    /** The key of the order's time in force (without the order types and options it is limited to), or null. */
    public Object getTifKey() {
        String tif = FieldTags.TIFS.getString(fields());
        return tif == null ? null : tif.split(":", 2)[0];
    }

    /** A preview of one order together with its rules. */
    public static class OrderDetails extends OrderPreview {
        private final Object m_order;
        private final Object m_rules;

        public OrderDetails(Object order, Object rules) {
            super(null);
            m_order = order;
            m_rules = rules;
        }

        /** The order's type as the ticket holds it (a followed order's from its data). */
        public Order getOrder() { return m_order instanceof OrderStatusRecord ? new Order(((OrderStatusRecord) m_order).orderType()) : (Order) m_order; }
        public Object getRules() { return m_rules; }
        @Override public boolean hasOrder() { return m_order != null; }
        @Override public MessageType fields() { return m_order instanceof OrderStatusRecord ? ((OrderStatusRecord) m_order).fields() : super.fields(); }
        /** A followed order (OrderStatusRecord) gives its own status and id. */
        @Override public String getStatus() { return m_order instanceof OrderStatusInfo ? ((OrderStatusInfo) m_order).getStatus() : super.getStatus(); }
        @Override public boolean hasStatus() { return m_order instanceof OrderStatusInfo ? ((OrderStatusInfo) m_order).hasStatus() : super.hasStatus(); }
        @Override public String getOrderId() { return m_order instanceof OrderStatusRecord ? ((OrderStatusRecord) m_order).getOrderId() : super.getOrderId(); }
    }

    /** A preview of a single order (not a combination of orders). */
    public static class SingleOrder extends OrderPreview {
        public SingleOrder(AnnotationResult fields) {
            super(fields);
        }
    }

    /** A placed order that is not done yet can still be modified. */
    public boolean isEditable() {
        return isPlaced() && !zenralio.shared.orders.OrderStatus.orderDone(getStatus());
    }

    /** A placed order whose status still allows cancelling it. */
    public boolean isCancelable() {
        return isPlaced() && zenralio.shared.orders.OrderStatus.cancellationAllowed(getStatus());
    }
}
