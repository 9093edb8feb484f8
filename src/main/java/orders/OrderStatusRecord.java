package orders;

import app.brarovia.FieldTags;

import control.AppConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messages.ApiError;
import messages.MessageType;

import utils.TimerThread;

/**
 * One order as the server last reported it, by its order id. The app asks the server for the
 * order's current data ("OQ") and tells its observer; the fields are those of the order's status
 * message (see {@link OrderRequest} for what an order carries).
 */
public class OrderStatusRecord implements OrderStatusInfo, zenralio.shared.activity.orders.ClientServices {

    /** The request for one order's current data; the reply is the order's status message. */
    public static final String TYPE_ORDER_STATUS = "OQ";

    private static final Map<Long, OrderStatusRecord> RECORDS = new ConcurrentHashMap<>();

    private final Long m_orderId;
    private volatile MessageType m_fields = new MessageType(TYPE_ORDER_STATUS);
    private volatile boolean m_received;
    private volatile OrderRequestObserver m_observer;
    private volatile boolean m_keepListening;
    private volatile String m_requestId;
    private Object m_token;
    private TimerThread m_timeout;

    public OrderStatusRecord(Long orderId) {
        m_orderId = orderId;
    }

    /** The one record of an order id (null for none). */
    /** The order with the fields an order stream reported for it (not kept with the other records). */
    public static OrderStatusRecord fromFields(Long orderId, MessageType fields) {
        OrderStatusRecord r = new OrderStatusRecord(orderId);
        r.m_fields = fields;
        r.m_received = true;
        return r;
    }

    public static OrderStatusRecord forOrder(Long orderId) {
        return orderId == null ? null : RECORDS.computeIfAbsent(orderId, OrderStatusRecord::new);
    }

    /**
     * Asks the server for the order's current data. The observer gets onSuccess when it arrived,
     * onError when the server refused, onFailureWithDefault when no answer came within timeoutMs.
     * With keepListening the observer also gets the later answers (onSuccess again).
     */
    public void requestStatus(OrderRequestObserver observer, boolean keepListening, int timeoutMs) {
        subscribe(observer, keepListening, timeoutMs);
    }

    public synchronized void subscribe(OrderRequestObserver observer, boolean keepListening, long timeoutMs) {
        m_observer = observer;
        m_keepListening = keepListening;
        cancelTimeout();
        if (m_requestId != null) {
            AppConfig.instance().cancelOrderSubscription(m_requestId);
        }
        // The answer may come before sendRequest returns: it is matched by this token, which is
        // set first.
        final Object token = new Object();
        m_token = token;
        MessageType request = new MessageType(TYPE_ORDER_STATUS).put(FieldTags.ORDER_ID, String.valueOf(m_orderId));
        m_requestId = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                onReply(token, reply);
            }

            @Override
            public void onFailure(String reason) {
                onRefused(token, reason);
            }
        });
        if (m_requestId != null && timeoutMs > 0) {
            final String requestId = m_requestId;
            m_timeout = TimerThread.scheduleOnce("order status timeout", timeoutMs, () -> {
                AppConfig.instance().cancelOrderSubscription(requestId);
                onNoAnswer(token);
            });
        }
    }

    /** The observer gets every later answer (as a subscribe that keeps listening). */
    public void addRequestListener(OrderRequestObserver observer) {
        subscribe(observer, true, 0);
    }

    public void removeRequestListener() {
        unsubscribe();
    }

    public synchronized void unsubscribe() {
        cancelTimeout();
        if (m_requestId != null) {
            AppConfig.instance().cancelOrderSubscription(m_requestId);
        }
        m_requestId = null;
        m_token = null;
        m_observer = null;
    }

    private synchronized void cancelTimeout() {
        if (m_timeout != null) {
            m_timeout.cancel();
            m_timeout = null;
        }
    }

    private void onReply(Object token, ApiError reply) {
        OrderRequestObserver observer;
        synchronized (this) {
            if (token != m_token) {
                return;
            }
            cancelTimeout();
            observer = m_observer;
            m_fields = reply.getMessage();
            m_received = true;
            if (!m_keepListening) {
                m_requestId = null;
                m_token = null;
                m_observer = null;
            }
        }
        if (observer == null) {
            return;
        }
        observer.onSuccess();
    }

    /** The server refused the request (or it could not be sent): the observer gets the reason. */
    private void onRefused(Object token, String reason) {
        OrderRequestObserver observer = take(token);
        if (observer != null) {
            observer.onError(reason);
        }
    }

    /** No answer in time. */
    private void onNoAnswer(Object token) {
        OrderRequestObserver observer = take(token);
        if (observer != null) {
            observer.onFailureWithDefault();
        }
    }

    /** Ends the request of this token; its observer, or null when the token is no longer current. */
    private OrderRequestObserver take(Object token) {
        OrderRequestObserver observer;
        synchronized (this) {
            if (token != m_token) {
                return null;
            }
            cancelTimeout();
            observer = m_observer;
            m_requestId = null;
            m_token = null;
            m_observer = null;
        }
        return observer;
    }

    /** The order's fields as the server last sent them. */
    public MessageType fields() {
        return m_fields;
    }


    private String text(FieldTags.TagHandler tag) {
        return m_fields.getString(tag.getId());
    }

    private Double number(FieldTags.TagHandler tag) {
        String s = text(tag);
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True once the server's data of the order arrived (an order it knows). */
    public boolean isSubmitted() {
        return m_received;
    }

    public String getStatus() {
        return text(FieldTags.ORDER_STATUS);
    }

    /** The order can no longer be changed: it is done (filled, cancelled or inactive). */
    public boolean isLocked() {
        return zenralio.shared.orders.OrderStatus.orderDone(getStatus());
    }

    /** The one-cancels-another group of the order ("oco-..." for a one-cancels-other pair), or null. */
    public String ocaGroupId() {
        return text(FieldTags.OCA_GROUP);
    }

    /** The server refused the order. */
    public boolean isRejected() {
        return "Rejected".equalsIgnoreCase(getStatus());
    }

    public boolean hasStatus() {
        return getStatus() != null;
    }

    /** The order id as the server reports it (the id asked for until the data arrived). */
    public String getOrderId() {
        String id = text(FieldTags.ORDER_ID);
        return id != null ? id : String.valueOf(m_orderId);
    }

    public Long orderId() {
        return m_orderId;
    }

    public String account() {
        return text(FieldTags.ACCOUNT_OR_ALLOC_ID);
    }

    public String conidExchange() {
        return text(FieldTags.CONIDEX);
    }

    /** 'B' or 'S' (0 while unknown). */
    public char side() {
        String s = text(FieldTags.SIDE);
        return s == null || s.isEmpty() ? 0 : s.charAt(0);
    }

    public String orderType() {
        return text(FieldTags.ORDER_TYPE);
    }

    public Double size() {
        return number(FieldTags.QUANTITY);
    }

    public String exchange() {
        return text(FieldTags.EXCHANGE);
    }

    /** The stop (aux) price as the server wrote it. */
    public String auxPriceText() {
        return text(FieldTags.STOP_PRICE);
    }

    public String timeInForce() {
        return text(FieldTags.TIFS);
    }

    public Boolean outsideRth() {
        return null;
    }

    public String ocaGroup() {
        return text(FieldTags.OCA_GROUP);
    }

    public Long parentId() {
        String s = m_fields.getString(OrderEntry.PARENT_ORDER_ID.getId());
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double trailingAmount() {
        return null;
    }

    public Double displaySize() {
        return null;
    }

    public String goodAfterTime() {
        return null;
    }

    public String goodTillDate() {
        return null;
    }

    public String orderRef() {
        return text(FieldTags.ORIGIN_ID);
    }

    public String algoStrategy() {
        return null;
    }

    public Object algoParams() {
        return null;
    }

    public Double cashQuantity() {
        return null;
    }

    public String destination() {
        return exchange();
    }

    // The order as a bracket's parent and as the exit strategy reads it (ClientServices); fields
    // the server's status does not carry answer null.
    private volatile String m_lastPrice;

    /** The order's contract as the server describes it (its description, else its symbol). */
    public String getOrderDescription() { String d = text(FieldTags.DESCRIPTION); return d != null ? d : text(FieldTags.SYMBOL); }
    /** Whether the order's contract is a combination (a conidEx of legs). */
    public Boolean isCombo() { String c = conidExchange(); return c == null ? null : new app.contracts2.ConidEx(c).isCombo(); }
    public Double getLimitPrice() { return number(FieldTags.LIMIT_PRICE); }
    public String getStopPrice() { return auxPriceText(); }
    public String getAuxPrice() { return auxPriceText(); }
    public String getStopLimitPrice() { return text(FieldTags.LIMIT_PRICE); }
    public String getOrderTypeCode() { return orderType(); }
    public Number getSize() { return size(); }
    public boolean isBuy() { return side() == 'B'; }
    public Double getTrailStopPrice() { return null; }
    public Double getTrailAmount() { return trailingAmount(); }
    public Double getTrailingPercent() { return null; }
    public String getAuxKey() { return null; }
    public Boolean getTransmit() { return Boolean.TRUE; }
    public Character getOpenClose() { return null; }
    public String getCondition() { return null; }
    public String getComment() { return null; }
    public boolean isWhatIf() { return false; }
    public Boolean getCumulativeQuantity() { return null; }
    public Long getInternalConditionId() { return null; }
    public String getFaGroup() { return null; }
    public String getFaProfile() { return null; }
    public String getOrderOrigin() { return null; }
    public String getOrderConditionsJson() { return null; }
    /** The filled part of the order's size (0 while nothing is filled). */
    public Number getCumFill() { return "Filled".equalsIgnoreCase(getStatus()) ? size() : Double.valueOf(0); }
    @Override public String getAccount() { return account(); }
    @Override public String getOrderType() { return orderType(); }
    @Override public String getTimeInForce() { return timeInForce(); }
    @Override public String getContractKey() { return conidExchange(); }
    /** The order's own price: its limit price, or its stop price for a stop order. */
    @Override public String getCurrentPrice() { String limit = text(FieldTags.LIMIT_PRICE); return limit != null ? limit : auxPriceText(); }
    @Override public String getLastPrice() { return m_lastPrice != null ? m_lastPrice : getCurrentPrice(); }
    @Override public void setLastPrice(String price) { m_lastPrice = price; }
}
