package orders;

import app.brarovia.FieldTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import messages.MessageType;

/**
 * One order as it goes to the server ("O" message, sent by control.AppConfig.submitOrder): the
 * account, contract, side, size, type, prices and time in force, with its attached (bracket)
 * orders. A modification carries the id of the order it replaces and REQUEST_KIND "modify"; a
 * cancel carries REQUEST_KIND "cancel".
 */
public class OrderRequest extends MessageType {
    public static final String MESSAGE_TYPE = "O";
    public static final String KIND_MODIFY = "modify";
    public static final String KIND_CANCEL = "cancel";

    private String m_account;
    private String m_conid;
    private String m_swapConidEx;
    private char m_side;
    private Double m_size;
    private OrderTypeToken m_orderType = OrderTypeToken.EMPTY;
    private String m_exchange;
    private Double m_limitPrice;
    private Double m_auxPrice;
    private String m_tif;
    private Boolean m_outsideRth;
    private String m_orderRef;
    private String m_parentRef;
    private String m_ocaGroup;
    private String m_orderId;
    private boolean m_modify;
    private boolean m_cashQuantity;
    private boolean m_whatIf;
    private String m_origin;
    private final List<OrderRequest> m_attached = new ArrayList<>();
    private final List<OrderRequest> m_ocaOrders = new ArrayList<>();
    private String m_ocaType;

    public OrderRequest() {
        super(MESSAGE_TYPE);
    }

    /**
     * A new order. Prices of Double.MAX_VALUE (or null) mean "none"; the size is in shares unless
     * cash is set, then it is an amount of money.
     */
    public static OrderRequest create(String account, String conid, double size, Object secType, Object legs,
                                      String exchange, OrderTypeToken type, char side, double price, double auxPrice,
                                      String orderRef, String parentRef, String tif, Boolean outsideRth,
                                      Object attachedExitStrategy, Object conditions, Boolean whatIf, boolean cash) {
        OrderRequest r = new OrderRequest();
        r.m_account = account;
        r.m_conid = conid;
        r.m_size = size;
        r.m_exchange = exchange;
        r.m_orderType = type == null ? OrderTypeToken.EMPTY : type;
        r.m_side = side;
        r.m_limitPrice = price(price);
        r.m_auxPrice = price(auxPrice);
        r.m_orderRef = orderRef;
        r.m_parentRef = parentRef;
        r.m_tif = tif;
        r.m_outsideRth = outsideRth;
        r.m_whatIf = Boolean.TRUE.equals(whatIf);
        r.m_cashQuantity = cash;
        return r;
    }

    /** The order of a record that is sent again with a new price (a modification when flagged). */
    public OrderRequest(String account, String conid, char side, String orderType, Double size, String exchange,
                        double price, Double auxPrice, String tif, Boolean outsideRth, String ocaGroup, Object parentId,
                        Double trailingAmount, Double displaySize, Object orderId, String goodAfterTime,
                        String goodTillDate, String orderRef, String algoStrategy, Boolean whatIf, Object algoParams,
                        Double cashQuantity, Object conditions, String destination, boolean standalone) {
        this();
        m_account = account;
        m_conid = conid;
        m_side = side;
        m_orderType = OrderTypeToken.fromKey(orderType);
        m_size = size;
        m_exchange = exchange;
        m_limitPrice = price(price);
        m_auxPrice = auxPrice == null ? null : price(auxPrice);
        m_tif = tif;
        m_outsideRth = outsideRth;
        m_ocaGroup = ocaGroup;
        m_orderId = orderId == null ? null : String.valueOf(orderId);
        m_orderRef = orderRef;
        m_whatIf = Boolean.TRUE.equals(whatIf);
        if (cashQuantity != null) {
            m_size = cashQuantity;
            m_cashQuantity = true;
        }
    }

    private static Double price(double value) {
        return Double.isNaN(value) || value == Double.MAX_VALUE ? null : value;
    }

    /** A cancel of the order with this id. */
    public static OrderRequest cancel(String account, String orderId) {
        OrderRequest r = new OrderRequest();
        r.m_account = account;
        r.m_orderId = orderId;
        r.put(FieldTags.REQUEST_KIND, KIND_CANCEL);
        return r;
    }

    public String getAccount() { return m_account; }
    public String getConid() { return m_conid; }
    /** The key of the order's contract record (its conidex). */
    public String getRecordKey() { return m_conid; }
    /** A swap's target: the contract bought with the proceeds of the order's own (sold) contract. */
    public void setConidEx(String conidEx) { m_swapConidEx = conidEx; }
    public char getSide() { return m_side; }
    public char side() { return m_side; }

    /** The attached profit taker (the limit order of the bracket), or null. */
    public OrderRequest profitTakerOrder() {
        for (OrderRequest o : m_attached) {
            if (o.m_orderType == OrderTypeToken.LIMIT) {
                return o;
            }
        }
        return null;
    }

    /** The attached stop loss (the stop order of the bracket), or null. */
    public OrderRequest stopLossOrder() {
        for (OrderRequest o : m_attached) {
            if (o.m_orderType == OrderTypeToken.STOP) {
                return o;
            }
        }
        return null;
    }

    /** Sets one field by its ticket name: the side, the size or a price; null leaves it. */
    public void setField(String name, Character side, Double value) {
        if ("side".equals(name)) {
            if (side != null) {
                m_side = side;
            }
        } else if ("quantity".equals(name) || "size".equals(name)) {
            if (value != null) {
                m_size = value;
            }
        } else if ("limitPrice".equals(name) || "price".equals(name)) {
            if (value != null) {
                m_limitPrice = value;
            }
        } else if ("stopPrice".equals(name) || "auxPrice".equals(name)) {
            if (value != null) {
                m_auxPrice = value;
            }
        }
    }
    public Double getSize() { return m_size; }
    public OrderTypeToken getOrderType() { return m_orderType; }
    public String getOrderTypeCode() { return m_orderType.key(); }
    public String getExchange() { return m_exchange; }
    public Double getLimitPrice() { return m_limitPrice; }
    public Double getAuxPrice() { return m_auxPrice; }
    public Double getStopPrice() { return m_auxPrice; }
    public String getTif() { return m_tif; }
    public Boolean getOutsideRth() { return m_outsideRth; }
    public String getOrderRef() { return m_orderRef; }
    public String getOcaGroup() { return m_ocaGroup; }
    public void setOcaGroup(String ocaGroup) { m_ocaGroup = ocaGroup; }
    /** What a fill does to the group's other orders (OneCancelsAnotherGroupType's code name). */
    public void setOcaType(String ocaType) { m_ocaType = ocaType; }
    /** The other orders of this order's one-cancels-another group, sent with it. */
    public void addOcaOrder(OrderRequest member) { m_ocaOrders.add(member); }
    public String getOrderIdString() { return m_orderId; }
    public void setOrderId(Object orderId) { m_orderId = orderId == null ? null : String.valueOf(orderId); }
    public boolean isModify() { return m_modify; }
    public void setModify(Boolean modify) { m_modify = Boolean.TRUE.equals(modify); }
    public boolean isWhatIf() { return m_whatIf; }
    public boolean isCashQuantity() { return m_cashQuantity; }
    public String getOrigin() { return m_origin; }

    /** The order's id (a change or cancel of a placed order), or null for a new order. */
    public String orderId() { return m_orderId; }
    /** The order's own reference, or null. */
    public String orderKey() { return m_orderRef; }
    /** Where the order was started. */
    public String channel() { return m_origin; }
    /** The request id the order goes out under, or null before it is sent. */
    public String clOrdId() { return getString(FieldTags.REQUEST_ID.getId()); }
    /** The side, as its code. */
    public String sign() { return m_side == 0 ? null : String.valueOf(m_side); }

    private int m_costReportFlags;
    private org.json.JSONObject m_costReportData;
    private boolean m_joinOcaGroup;

    /** The flags of the cost report the user saw (how it was shown and saved). */
    public void setCostReportFlags(int flags) { m_costReportFlags = flags; }
    public int getCostReportFlags() { return m_costReportFlags; }

    /** The data of the cost report shown in the preview, sent with the order. */
    public void setCostReportData(org.json.JSONObject data) { m_costReportData = data; }
    public org.json.JSONObject getCostReportData() { return m_costReportData; }

    /** The order joins the one-cancels-another group of the orders staged with it. */
    public void setOcaGroup(boolean join) { m_joinOcaGroup = join; }
    public boolean joinsOcaGroup() { return m_joinOcaGroup; }
    public void setOrigin(String origin) { m_origin = origin; }
    public void setOrderOrigin(String origin) { m_origin = origin; }

    private String m_orderNote;

    /** The user's note on the order (sent with it), or null. */
    public void setOrderNote(String note) { m_orderNote = note; }

    public void addAttachedOrder(OrderRequest attached) {
        if (attached != null) {
            m_attached.add(attached);
        }
    }

    public List<OrderRequest> getAttachedOrders() { return Collections.unmodifiableList(m_attached); }

    /** The contract's symbol, when the order carries it. */
    public String getSymbol() { return getString(FieldTags.SYMBOL.getId()); }

    /** The attached limit order that takes the profit (opposite side), or null. */
    public OrderRequest getProfitTaker() { return attachedOfType(OrderTypeToken.LIMIT); }

    /** The attached stop order that limits the loss, or null. */
    public OrderRequest getStopLoss() { return attachedOfType(OrderTypeToken.STOP); }

    /** The id of the order this one is attached to (its parent), or null. */
    public String getAttachedOrderId() { return m_parentRef; }

    private OrderRequest attachedOfType(OrderTypeToken type) {
        for (OrderRequest a : m_attached) {
            if (a.getOrderType() == type) {
                return a;
            }
        }
        return null;
    }

    /**
     * The wire form: the fields of the order; the attached orders (and the other orders of its
     * one-cancels-another group) go as a JSON array in DATA
     * (one object of tag/value pairs per order), since a message keeps one value per tag.
     */
    @Override
    public String encode() {
        fill(this);
        if (!m_attached.isEmpty() || !m_ocaOrders.isEmpty()) {
            org.json.JSONArray list = new org.json.JSONArray();
            List<OrderRequest> sent = new ArrayList<>(m_attached);
            sent.addAll(m_ocaOrders);
            for (OrderRequest attached : sent) {
                attached.fill(attached);
                org.json.JSONObject o = new org.json.JSONObject();
                try {
                    for (Entry e : attached.entries()) {
                        o.put(Integer.toString(e.tag), e.value);
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                list.put(o);
            }
            set(this, FieldTags.DATA, list.toString());
        }
        return super.encode();
    }

    /** Puts the fields of this order into a preview request. */
    public void fillPreviewRequest(MessageType preview) {
        fill(this);
        for (Entry e : entries()) {
            preview.set(e.tag, e.value);
        }
    }

    public void fillPreview(MessageType preview) {
        fillPreviewRequest(preview);
    }

    private void fill(MessageType m) {
        set(m, FieldTags.ACCOUNT_OR_ALLOC_ID, m_account);
        set(m, FieldTags.CONIDEX, m_conid);
        set(m, FieldTags.SWAP_TARGET_CONIDEX, m_swapConidEx);
        set(m, FieldTags.SIDE, m_side == 0 ? null : String.valueOf(m_side));
        set(m, FieldTags.QUANTITY, m_size == null ? null : plain(m_size));
        set(m, FieldTags.ORDER_TYPE, OrderTypeToken.isEmpty(m_orderType) ? null : m_orderType.key());
        set(m, FieldTags.EXCHANGE, m_exchange);
        // A stop order's price is its stop (aux) price; a stop-limit order has both.
        boolean stop = m_orderType == OrderTypeToken.STOP;
        set(m, FieldTags.LIMIT_PRICE, stop || m_limitPrice == null ? null : plain(m_limitPrice));
        Double stopPrice = stop ? (m_limitPrice != null && m_limitPrice != 0 ? m_limitPrice : m_auxPrice)
                : m_orderType == OrderTypeToken.STOP_LIMIT ? m_auxPrice : null;
        set(m, FieldTags.STOP_PRICE, stopPrice == null ? null : plain(stopPrice));
        set(m, FieldTags.TIFS, m_tif);
        set(m, FieldTags.ORDER_ID, m_orderId);
        set(m, FieldTags.ORIGIN, m_origin);
        set(m, FieldTags.OCA_GROUP, m_ocaGroup);
        set(m, FieldTags.OCA_TYPE, m_ocaType);
        if (m_modify) {
            set(m, FieldTags.REQUEST_KIND, KIND_MODIFY);
        }
        if (m_cashQuantity) {
            set(m, FieldTags.QTY_ENTRY_MODE, "cash");
        }
        if (m_parentRef != null) {
            set(m, FieldTags.KEY, m_parentRef);
        }
        if (m_orderRef != null) {
            set(m, FieldTags.ORIGIN_ID, m_orderRef);
        }
        set(m, FieldTags.EXTRA_NOTE, m_orderNote);
    }

    private static void set(MessageType m, FieldTags.TagHandler tag, String value) {
        if (value != null) {
            m.set(tag.getId(), value);
        }
    }

    private static String plain(double value) {
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    // The exit strategy's orders (ExitStrategySubscription): its parent order or position sent again
    // with the profit taker and stop loss attached.
    private String m_secType;
    private Boolean m_attachedExitStrategy;
    private boolean m_standalone;
    private Boolean m_cumulativeQuantity;
    private Long m_internalConditionId;
    private String m_faGroup;
    private String m_faProfile;
    private boolean m_createOcaLinkedOrders;
    private String m_conditions;

    /** The parent order (orderId) or position (no orderId) of an exit strategy, at its prices. */
    public OrderRequest(String account, String conid, Character side, Double size, Double limitPrice, String orderType,
                        Double stopPrice, Double auxPrice, Double trailingAmount, Double trailingPercent,
                        Double trailStopPrice, String tif, Object goodAfterTime, Object goodTillDate, Long orderId,
                        Boolean transmit, Character openClose, String parentRef, Object ocaGroup, Boolean standalone,
                        Double displaySize, String condition, String comment, Boolean outsideRth, boolean whatIf) {
        this();
        m_account = account;
        m_conid = conid;
        m_side = side == null ? 0 : side;
        m_size = size;
        m_limitPrice = limitPrice;
        m_orderType = OrderTypeToken.fromKey(orderType);
        m_auxPrice = stopPrice != null ? stopPrice : auxPrice;
        m_tif = tif;
        m_orderId = orderId == null ? null : String.valueOf(orderId);
        m_parentRef = parentRef;
        m_standalone = Boolean.TRUE.equals(standalone);
        m_outsideRth = outsideRth;
        m_whatIf = whatIf;
    }

    /**
     * A bracket of an exit strategy: on the side opposite its parent's action, at a limit price
     * (profit taker) or a stop price (stop loss).
     */
    public static OrderRequest createChild(String account, String conid, char parentSide, Double size, String secType,
                                           Object legs, OrderTypeToken type, char parentAction, double limitPrice,
                                           double stopPrice, String orderRef, String parentRef, String tif,
                                           Boolean outsideRth, Boolean cash, String exchange,
                                           Boolean attachedExitStrategy, boolean whatIf) {
        char side = (parentAction != 0 ? parentAction : parentSide) == 'B' ? 'S' : 'B';
        OrderRequest r = create(account, conid, size == null ? 0 : size, secType, legs, exchange, type, side, limitPrice,
                stopPrice, orderRef, parentRef, tif, outsideRth, attachedExitStrategy, null, whatIf, Boolean.TRUE.equals(cash));
        r.m_secType = secType;
        r.m_attachedExitStrategy = attachedExitStrategy;
        return r;
    }

    /** The order's action: its side. */
    public control.PositionEventType getAction() { return control.PositionEventType.fromCode(m_side); }
    public Boolean getAttachedExitStrategy() { return m_attachedExitStrategy; }
    public boolean isStandalone() { return m_standalone; }
    /** The server's id of the order (null for a new one). */
    public Long getServerOrderId() { return m_orderId == null ? null : Long.valueOf(m_orderId); }
    public String getSecType() { return m_secType; }
    public Boolean getCumulativeQuantity() { return m_cumulativeQuantity; }
    public void setCumulativeQuantity(Boolean cumulativeQuantity) { m_cumulativeQuantity = cumulativeQuantity; }
    public Long getInternalConditionId() { return m_internalConditionId; }
    public void setInternalConditionId(Long id) { m_internalConditionId = id; }
    public void setFaGroup(String faGroup) { m_faGroup = faGroup; }
    public void setFaProfile(String faProfile) { m_faProfile = faProfile; }
    /** A cash quantity (an amount of money) makes the size an amount. */
    public void setCashQuantity(Double cashQuantity) { m_cashQuantity = cashQuantity != null; }
    /** The server links the attached orders in a one-cancels-another group. */
    public void setCreateOcaLinkedOrders(boolean create) { m_createOcaLinkedOrders = create; }
    /** The order's conditions as a JSON array. */
    public void setConditions(String conditions) { m_conditions = conditions; }

    /** The compliance note the order carries (of the rules' display rule). */
    public void setComplianceInfo(String complianceId) {
        set(FieldTags.COMPLIANCE_INFO.getId(), complianceId);
    }
}
