package control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import account.Account;
import account.AccountListener;
import account.AccountSelectionListener;

import app.brarovia.FieldTags;

import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectResponse;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionListener;
import com.connection.connect.WireFormat;

import messages.AnnotationResult;
import messages.ApiError;
import messages.MessageType;

import utils.Logger;

/**
 * The data hub of a session: the accounts, the features the server grants, the server time and
 * every request to the server. Requests go out through the session's connection
 * ({@link #setConnection}); replies come back through {@link #onMessage(String)}, which hands each
 * reply to the handler registered under its request id, or to the listeners of its message type.
 */
public class AppConfig {

    /** Gets the replies to one request. */
    public interface MessageHandler {
        void onMessage(ApiError reply);

        default void onFailure(String reason) {
        }
    }

    /** Gets every server message of the types it registered for. */
    public interface TypeListener {
        void onMessage(ApiError message);
    }

    private static final AppConfig INSTANCE = new AppConfig();
    private static volatile boolean s_debug;
    private static volatile boolean s_verbose;

    private final AtomicInteger m_requestCounter = new AtomicInteger();
    private final Map<String, Object> m_pending = new ConcurrentHashMap<>();
    private final Map<String, List<TypeListener>> m_typeListeners = new ConcurrentHashMap<>();
    private final List<Object> m_accountListeners = new CopyOnWriteArrayList<>();
    private final List<Object> m_listeners = new CopyOnWriteArrayList<>();
    private final AppFeatures m_features = new AppFeatures();

    private volatile Connection m_connection;
    private volatile boolean m_loggedIn;
    private volatile String m_sessionId;
    private volatile String m_version = "";
    private volatile List<Account> m_accounts = Collections.emptyList();
    private volatile Account m_currentAccount;
    private volatile Account m_defaultAccount;
    private volatile boolean m_accountChangePending;
    private volatile long m_serverTimeDelta;
    private volatile byte[] m_securitySeed;
    private volatile boolean m_completeApplicationPending;
    private volatile Object m_pendingFyi;
    private final Map<String, String> m_serverMappings = new ConcurrentHashMap<>();

    protected AppConfig() {
    }

    public static AppConfig instance() { return INSTANCE; }

    /** The trading session of the logged-in user; null while no one is logged in. */
    public trading.session.TradingUserSession session() {
        zenralio.shared.app.AppContext c = zenralio.shared.app.AppContext.instance();
        return c.isLoggedIn() ? c.getTradingSession() : null;
    }
    public static AppConfig getInstance() { return INSTANCE; }
    public static AppConfig current() { return INSTANCE; }

    // ---- A/B features ----

    /** Told each time the A/B features answer arrives (FeaturesLoadCallback), changed or not. */
    public interface FeaturesObserver { void onFeaturesReceived(); }

    private volatile FeaturesObserver m_featuresObserver = () -> { };

    public FeaturesObserver featuresObserver() { return m_featuresObserver; }
    public void setFeaturesObserver(FeaturesObserver observer) { m_featuresObserver = observer != null ? observer : () -> { }; }

    // ---- logging switches ----

    public static void setDebug(boolean debug) { s_debug = debug; }
    public static void setVerbose(boolean verbose) { s_verbose = verbose; }
    public static boolean isDebugEnabled() { return s_debug; }
    public static boolean isDebugLogEnabled() { return s_debug; }
    public static boolean isDebugLogging() { return s_debug; }
    public static boolean isDebugLoggingEnabled() { return s_debug; }
    public static boolean isLogEnabled() { return s_debug; }
    public static boolean isLoggingEnabled() { return s_debug; }
    public static boolean isLogAllEnabled() { return s_debug && s_verbose; }
    public static boolean isVerboseLogging() { return s_verbose; }

    // ---- brand ----

    public static boolean isWhiteLabeled() { return INSTANCE.m_features.get("whiteLabel", false); }
    public static boolean isWhiteLabel() { return isWhiteLabeled(); }
    public static boolean isBrandingSuppressed() { return INSTANCE.m_features.get("brandingSuppressed", false); }
    public static boolean showCompanyName() { return !isBrandingSuppressed(); }
    /** The name shown in the headers of the feature intros: the app's own label. */
    public static String companyName() { return app.resources.AndroidResources.getString(zenralio.app.R.string.app_name); }
    public static boolean isRestricted() { return INSTANCE.m_features.get("restricted", false); }
    public static boolean isRestrictedMode() { return isRestricted(); }
    public static boolean isEventContractsHidden() { return INSTANCE.m_features.get("eventContractsHidden", false); }
    public static boolean isDarkTheme() { return INSTANCE.m_features.get("darkTheme", false); }

    // ---- securities the web apps registered for market data ----

    private final java.util.Set<String> m_webAppSecurities = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public void registerSecurity(String securityDefinitionUniqueId) { m_webAppSecurities.add(securityDefinitionUniqueId); }
    public void unregisterSecurity(String securityDefinitionUniqueId) { m_webAppSecurities.remove(securityDefinitionUniqueId); }
    public boolean isSecurityRegistered(String securityDefinitionUniqueId) { return m_webAppSecurities.contains(securityDefinitionUniqueId); }

    // ---- connection seam ----

    /** The session joins its connection here after login (null when it goes away). */
    public void setConnection(Connection connection) {
        m_connection = connection;
        if (connection == null) {
            m_loggedIn = false;
            failPending("disconnected");
        }
    }

    public Connection getConnection() { return m_connection; }

    /**
     * Joins a connection: requests go out through it and every frame it reads comes to
     * {@link #onMessage(String)}; when it closes, pending requests fail. The session can use this
     * instead of {@link #setConnection} when AppConfig owns the connection's listener.
     */
    public ConnectionListener attach(Connection connection) {
        setConnection(connection);
        return new ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onMessage(ConnectResponse response) {
                byte[] data = response.getData();
                if (data != null) {
                    AppConfig.this.onMessage(new String(data, WireFormat.CHARSET));
                }
            }

            @Override
            public void onConnectionClosed() {
                if (m_connection == connection) {
                    setConnection(null);
                }
            }
        };
    }

    public boolean isConnected() {
        Connection c = m_connection;
        return c != null && c.isConnected();
    }

    public void setLoggedIn(boolean loggedIn, String sessionId) {
        m_loggedIn = loggedIn;
        m_sessionId = sessionId;
    }

    public boolean isLoggedIn() { return m_loggedIn; }
    public boolean isNetLoggedIn() { return m_loggedIn && isConnected(); }
    public String sessionId() { return m_sessionId; }
    public String getSessionId() { return m_sessionId; }

    /** A new request id, unique in this process. */
    public String nextRequestId() {
        return "r" + m_requestCounter.incrementAndGet();
    }

    private static final class WireMessage implements ConnectMessage {
        private final String m_body;

        WireMessage(String body) {
            m_body = body;
        }

        @Override public String encodeValue(String value) { return value; }
        @Override public boolean isFixed() { return false; }
        @Override public boolean isMutable() { return false; }
        @Override public String encode() { return m_body; }
        @Override public String toString() { return m_body; }
    }

    /** The wire body of a request object. */
    protected String encode(Object request) {
        if (request instanceof MessageType) {
            return ((MessageType) request).encode();
        }
        if (request instanceof ConnectMessage) {
            return ((ConnectMessage) request).encode();
        }
        return String.valueOf(request);
    }

    /** Writes one line of the given severity to the app's log. */
    public void log(String message, notify.LoggingMessage.Severity severity) {
        Logger.info(severity + ": " + message);
    }

    /** Writes one body to the connection; false when there is none or it fails. */
    protected boolean write(String body) {
        Connection c = m_connection;
        if (c == null) {
            Logger.warning("AppConfig: not connected, dropped " + body);
            return false;
        }
        try {
            c.send(new WireMessage(body));
            return true;
        } catch (IOException e) {
            Logger.error("AppConfig: send failed", e);
            return false;
        }
    }

    /** Sends a message; its replies (if it carries a request id) go to the handler. */
    public boolean sendMessage(Object message, Object handler) {
        String requestId = null;
        if (message instanceof MessageType) {
            requestId = FieldTags.REQUEST_ID.getString(message);
        }
        if (requestId != null && handler != null) {
            m_pending.put(requestId, handler);
        }
        boolean sent = write(encode(message));
        if (!sent && requestId != null) {
            m_pending.remove(requestId);
            notifyFailure(handler, "not connected");
        }
        return sent;
    }

    /**
     * Sends a request under a new request id (unless it carries one) and returns the id; null when
     * the request could not be sent.
     */
    public String sendRequest(Object request, Object handler) {
        String requestId;
        if (request instanceof MessageType) {
            MessageType m = (MessageType) request;
            requestId = FieldTags.REQUEST_ID.getString(m);
            if (requestId == null) {
                requestId = nextRequestId();
                m.put(FieldTags.REQUEST_ID, requestId);
            }
        } else {
            requestId = nextRequestId();
        }
        if (handler != null) {
            m_pending.put(requestId, handler);
        }
        if (!write(encode(request))) {
            m_pending.remove(requestId);
            notifyFailure(handler, "not connected");
            return null;
        }
        return requestId;
    }

    public String sendCommand(Object command, Object handler) {
        return sendRequest(command, handler);
    }

    public String submitRequest(Object request, Object handler) {
        return sendRequest(request, handler);
    }

    public String sendCommand(Object command) {
        return sendRequest(command, null);
    }

    // ---- typed requests ----
    // The request objects of the screens are messages (MessageType) that go out as they are;
    // requests given as values are put into a message of the request's type. Replies reach the
    // handler when it is a MessageHandler.

    public static final String TYPE_ORDER = "O";
    public static final String TYPE_ORDER_PREVIEW = "OP";
    public static final String TYPE_ORDER_RULES = "OR";
    public static final String TYPE_ORDER_MESSAGE_REPLY = "OM";
    public static final String TYPE_CLARIFICATION = "cc";
    public static final String TYPE_PNL = "PL";
    public static final String TYPE_PROBABILITIES = "PB";
    public static final String TYPE_SWAP_HOLDINGS = "SH";
    public static final String TYPE_TRADE_DETAILS = "TD";
    public static final String TYPE_CONTRACT = "C";
    public static final String TYPE_QUOTE_INFO = "QI";
    public static final String TYPE_PROMPT = "PR";
    public static final String TYPE_SCANNER = "SC";
    public static final String TYPE_DIVIDENDS = "DV";
    public static final String TYPE_POSITIONS = "PS";
    public static final String TYPE_CHANGE_DEVICE = "DC";

    /** The request as a message: itself when it is one, else a message of the type carrying it. */
    protected MessageType message(String type, Object request) {
        if (request instanceof MessageType) {
            return (MessageType) request;
        }
        MessageType m = new MessageType(type);
        if (request != null) {
            m.put(FieldTags.DATA, request);
        }
        return m;
    }

    public String submitOrder(Object order, Object handler) { return sendRequest(message(TYPE_ORDER, order), handler); }
    public String requestOrderPreview(Object request, Object handler) { return sendRequest(message(TYPE_ORDER_PREVIEW, request), handler); }
    public String requestOrderRules(Object params, Object handler) {
        MessageType m = message(TYPE_ORDER_RULES, params);
        if (params instanceof orders.OrderRulesParams) {
            // the rules are the contract's: the server reads which from its conidex
            m.put(FieldTags.CONIDEX, ((orders.OrderRulesParams) params).getConidEx());
        }
        return sendRequest(m, handler);
    }
    public void cancelOrderRulesRequest(String requestId) { cancelRequest(requestId); }
    /** Stops waiting for the replies of an order request (e.g. the answer to an order message). */
    public void cancelOrderSubscription(String requestId) { cancelRequest(requestId); }
    /** The record of an order by its id (its data arrives when asked for), or null for no id. */
    public orders.OrderStatusRecord findOrder(Long orderId) { return orders.OrderStatusRecord.forOrder(orderId); }
    public String sendOrderMessageReply(Object answer, Object handler) { return sendRequest(message(TYPE_ORDER_MESSAGE_REPLY, answer), handler); }
    public String requestPnlComputation(Object request, Object handler) { return sendRequest(message(TYPE_PNL, request), handler); }
    public String sendQuoteInfoRequest(Object request, Object handler) { return sendRequest(message(TYPE_QUOTE_INFO, request), handler); }
    public String submitPrompt(Object request, Object handler) { return sendRequest(message(TYPE_PROMPT, request), handler); }
    private final AnnotationStore m_annotationStore = new AnnotationStore();

    /** The compliance annotations the user opened. */
    public AnnotationStore getAnnotationStore() { return m_annotationStore; }

    /** Asks the server for a structured property (propertyservice.StructuredPropertyService); the reply goes to the handler. */
    public String fetchStructuredProperty(Object request, Object handler) { return sendRequest(request, handler); }

    public String requestSwapHoldings(Object handler) {
        return sendRequest(new MessageType(TYPE_SWAP_HOLDINGS), handler instanceof app.contracts2.OrderCallbackAdapter.Callback
                ? new app.contracts2.OrderCallbackAdapter((app.contracts2.OrderCallbackAdapter.Callback) handler) : handler);
    }

    public String requestContract(String key, Object handler) {
        return sendRequest(new MessageType(TYPE_CONTRACT).put(FieldTags.CONIDEX, key), handler);
    }

    public String requestContractDetails(String conidEx, Object listener, String symbol) {
        return sendRequest(new MessageType(TYPE_CONTRACT).put(FieldTags.CONIDEX, conidEx).put(FieldTags.SYMBOL, symbol), listener);
    }

    /** A clarification ("cc") of a contract: its text for the given key. */
    public String requestClarification(String key, Object conid, Object handler) {
        if (handler instanceof clarification.ResponseHandler) {
            handler = new clarification.ClarificationCallback((clarification.ResponseHandler) handler);
        }
        return sendRequest(new MessageType(TYPE_CLARIFICATION).put(FieldTags.KEY, key).put(FieldTags.CONID, conid), handler);
    }

    public String requestClarification(Object conid, Object origin, Object timestamp, Object event, Object order,
                                       Object strategyConidEx, Object orderConstants, Object handler) {
        return sendRequest(new MessageType(TYPE_CLARIFICATION).put(FieldTags.CONID, conid).put(FieldTags.ORIGIN, origin)
                .put(FieldTags.REQUEST_TIME, timestamp).put(FieldTags.EVENT_VALUE, event).put(FieldTags.ORDER_ID, order)
                .put(FieldTags.STRATEGY_CONIDEX, strategyConidEx).put(FieldTags.ORDER_CONSTANTS, orderConstants), handler);
    }

    public String requestPriceProbabilities(Object processor, Object conid, Object timeout, Object prices) {
        return sendRequest(new MessageType(TYPE_PROBABILITIES).put(FieldTags.CONID, conid).put(FieldTags.REQUEST_TIME, timeout)
                .put(FieldTags.PRICE_VALUE, prices), processor);
    }

    public String requestTradeDetails(Object execId, Object exchange, Object ids, Object listener) {
        return sendRequest(new MessageType(TYPE_TRADE_DETAILS).put(FieldTags.ORIGIN_ID, execId).put(FieldTags.EXCHANGE, exchange)
                .put(FieldTags.KEY, ids), listener instanceof tradedata.TradeDetailsCallback
                ? tradedata.OrderMessageDialog.detailsHandler((tradedata.TradeDetailsCallback) listener) : listener);
    }

    /** The status record of the order with the id (null for none). */
    public orders.OrderStatusRecord getOrderStatus(Long orderId) {
        return orders.OrderStatusRecord.forOrder(orderId);
    }

    public String subscribeScanner(Object scanner, Object listener) { return sendRequest(message(TYPE_SCANNER, scanner), listener); }
    public void unsubscribeScanner(String scannerId) { cancelRequest(scannerId); }
    public String subscribe(Object keys, Object request) { return sendRequest(message(TYPE_CONTRACT, keys), request); }

    public String subscribeDividendsFor(Object conid, Object handler) {
        return sendRequest(new MessageType(TYPE_DIVIDENDS).put(FieldTags.CONID, conid), dividendsHandler(handler));
    }

    /**
     * A function given as the dividends handler gets the rows of each answer: DATA is
     * {"dividends": [{type (CASH/STOCK), exchange, declarationDate, recordDate, paymentDate}]}.
     */
    @SuppressWarnings("unchecked")
    private static Object dividendsHandler(Object handler) {
        if (!(handler instanceof kotlin.jvm.functions.Function1)) {
            return handler;
        }
        final kotlin.jvm.functions.Function1<Object, Object> onRows = (kotlin.jvm.functions.Function1<Object, Object>) handler;
        return (MessageHandler) reply -> {
            org.json.JSONObject data = jsonOf(reply);
            org.json.JSONArray items = data != null ? data.optJSONArray("dividends") : null;
            List<app.dividends.DividendRow> rows = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                org.json.JSONObject d = items.optJSONObject(i);
                rows.add(new app.dividends.DividendRow(new dividends.ContractAdjustment(
                        "STOCK".equals(d.optString("type")) ? dividends.ContractAdjustment.AdjustmentType.STOCK : dividends.ContractAdjustment.AdjustmentType.CASH,
                        d.optString("exchange", null), d.optString("declarationDate", null),
                        d.optString("recordDate", null), d.optString("paymentDate", null))));
            }
            onRows.invoke(rows);
        };
    }

    public String subscribePositions(Object conid, Object account, Object handler) {
        String accountId = account instanceof Account ? ((Account) account).getAccountId() : account == null ? null : String.valueOf(account);
        return sendRequest(new MessageType(TYPE_POSITIONS).put(FieldTags.CONID, conid).put(FieldTags.ACCOUNT_OR_ALLOC_ID, accountId), handler);
    }

    /** Asks the server to change the user's second-factor device: the device enabled so far no longer answers, the user enables it again. */
    public String changeDevice() {
        MessageType request = new MessageType(TYPE_CHANGE_DEVICE).put(FieldTags.SESSION_ID, m_sessionId);
        // in the login's second-factor step the session has no connection yet: the request goes over the login's
        login.LoginSession2 login = app.bridge.SessionManager.INSTANCE != null ? app.bridge.SessionManager.INSTANCE.session : null;
        if (m_connection == null && login != null) {
            String requestId = nextRequestId();
            login.send(new WireMessage(request.put(FieldTags.REQUEST_ID, requestId).encode()));
            return requestId;
        }
        return sendRequest(request, null);
    }

    public void cancelRequest(String requestId) {
        if (requestId != null) {
            m_pending.remove(requestId);
        }
    }

    public boolean isPending(String requestId) {
        return requestId != null && m_pending.containsKey(requestId);
    }

    public void addTypeListener(String type, TypeListener listener) {
        m_typeListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeTypeListener(String type, TypeListener listener) {
        List<TypeListener> list = m_typeListeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** One message from the server (the wire body). */
    public void onMessage(String body) {
        onMessage(new ApiError(body));
    }

    public void onMessage(ApiError reply) {
        String pendingId = reply.fields().getRequestId();
        if (pendingId != null && m_pending.containsKey(pendingId)
                && m_interceptors.intercept(commandId(reply.getTypeName()), null, reply)) {
            // an interceptor took the reply; it passes it on itself (InterceptorHub.deliver)
            return;
        }
        dispatch(reply);
    }

    // ---- reply interceptors (debug hotkeys, e.g. OrderSubmitInterceptor) ----

    /** The command id under which the replies to an order submit pass the interceptors. */
    public static final String CMD_ORDER_SUBMIT = "d";

    private final interceptors.InterceptorHub m_interceptors = new interceptors.InterceptorHub(this::dispatch);

    /** The session of the replies: this hub hands each reply to the handler of its request. */
    public AppConfig getSession() { return this; }
    public interceptors.InterceptorHub getInterceptorHub() { return m_interceptors; }

    /** The command id of a reply's message type: the order messages' is CMD_ORDER_SUBMIT. */
    static String commandId(String type) {
        return TYPE_ORDER.equals(type) ? CMD_ORDER_SUBMIT : type;
    }

    /** Hands a reply to the handler of its request and to the listeners of its type. */
    private void dispatch(ApiError reply) {
        AnnotationResult fields = reply.fields();
        String requestId = fields.getRequestId();
        Object handler = requestId == null ? null : m_pending.get(requestId);
        if (handler != null) {
            // A one-time reply, or the last reply of a subscription (DONE), ends the request; a
            // reply flagged with FLAG=1 says that more replies of the request follow.
            boolean last = FieldTags.DONE_STR.isPresent(fields) || !FieldTags.SUBSCRIPTION_SIZE.isPresent(fields);
            if (last && !Boolean.TRUE.equals(FieldTags.FLAG.getBoolean(fields))) {
                m_pending.remove(requestId);
            }
            deliver(handler, reply);
        }
        if (mktdata.MarketRequest.MESSAGE_TYPE.equals(reply.getTypeName())) {
            onMarketData(reply);
        }
        List<TypeListener> listeners = m_typeListeners.get(reply.getTypeName());
        if (listeners != null) {
            for (TypeListener l : listeners) {
                l.onMessage(reply);
            }
        }
        if (handler == null && (listeners == null || listeners.isEmpty()) && s_debug) {
            Logger.debug("AppConfig: unhandled message " + reply);
        }
    }

    protected void deliver(Object handler, ApiError reply) {
        if (handler instanceof MessageHandler) {
            MessageHandler h = (MessageHandler) handler;
            if (reply.isError()) {
                h.onFailure(reply.errorText());
            } else {
                h.onMessage(reply);
            }
        } else if (handler instanceof TypeListener) {
            ((TypeListener) handler).onMessage(reply);
        } else if (handler instanceof json.handler.MessageHandlerBase) {
            // A JSON request: the reply's DATA field carries the JSON answer.
            json.handler.MessageHandlerBase h = (json.handler.MessageHandlerBase) handler;
            if (reply.isError()) {
                h.fail(reply.errorText());
            } else {
                h.deliver(jsonOf(reply), reply);
            }
        } else if (handler instanceof melneno.JsonCallback) {
            // a JSON request (FeaturesLoadCallback): the reply's DATA field carries the JSON answer
            if (reply.isError()) {
                ((melneno.JsonCallback) handler).onFailure(reply.errorText());
            } else {
                ((melneno.JsonCallback) handler).onResponse(jsonOf(reply), reply);
            }
        } else if (handler instanceof json.handler.ErrorSink && reply.isError()) {
            ((json.handler.ErrorSink) handler).onError(reply.errorText());
        } else if (handler instanceof json.handler.ResponseSink) {
            ((json.handler.ResponseSink) handler).onMessage(reply);
        }
    }

    /** The JSON object in the reply's DATA field; null when there is none or it is not JSON. */
    private static org.json.JSONObject jsonOf(ApiError reply) {
        String text = FieldTags.DATA.getString(reply.getFields());
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private static void notifyFailure(Object handler, String reason) {
        if (handler instanceof MessageHandler) {
            ((MessageHandler) handler).onFailure(reason);
        } else if (handler instanceof json.handler.MessageHandlerBase) {
            ((json.handler.MessageHandlerBase) handler).fail(reason);
        } else if (handler instanceof melneno.JsonCallback) {
            ((melneno.JsonCallback) handler).onFailure(reason);
        } else if (handler instanceof json.handler.ErrorSink) {
            ((json.handler.ErrorSink) handler).onError(reason);
        }
    }

    private void failPending(String reason) {
        List<Object> handlers = new ArrayList<>(m_pending.values());
        m_pending.clear();
        for (Object h : handlers) {
            notifyFailure(h, reason);
        }
    }

    // ---- records (RECORDS-API) ----

    private final RecordManager m_records = new RecordManager();
    private final SubscriptionRouter m_router = new SubscriptionRouter();
    private final QuerySessionFactory m_queries = new QuerySessionFactory();

    public static RecordManager getRecordManager() { return INSTANCE.m_records; }

    /** The futures spreads requests ("FS"). */
    public static spreaddata.SpreadService getSpreadService() { return new spreaddata.SpreadService(INSTANCE); }
    public RecordManager recordManager() { return m_records; }
    public RecordManager getRecordCache() { return m_records; }
    public RecordManager getFallbackRecords() { return m_queries; }
    public RecordManager getSecondaryRecords() { return m_router; }
    public SubscriptionRouter getSubscriptionRouter() { return m_router; }

    /** The record of a contract ("conid@exchange"), created on first use. */
    public Record getRecord(String conidEx) { return getRecord(new app.contracts2.ConidEx(conidEx)); }
    public Record getRecord(app.contracts2.ConidEx conidEx) { return m_records.getOrCreateRecord(conidEx, null, null); }
    /** The session's settings record (the flags the server gave, e.g. the detail tag). */
    public AppFeatures getRecord() { return m_features; }
    public Record getRecord(app.contracts2.ConidEx conidEx, String market) {
        return getRecord(market == null || market.length() == 0 ? conidEx : conidEx.withExchange(market));
    }

    /** A leg's record of a combination: keyed with the combination as underlying, on its route group. */
    public Record getRecord(app.contracts2.ConidEx leg, app.contracts2.ConidEx underlying, String routeGroup) {
        Record r = m_records.getOrCreateRecord(leg, underlying, null);
        if (routeGroup != null) {
            r.setRouteGroup(routeGroup);
        }
        return r;
    }

    /** The record of a contract on a route group; a known security type seeds the record's type. */
    public Record getRecord(app.contracts2.ConidEx conidEx, app.contracts2.SecurityType type, String routeGroup) {
        Record r = getRecord(conidEx, (app.contracts2.ConidEx) null, routeGroup);
        if (type != null && (r.getSecType() == null || r.getSecType().length() == 0)) {
            r.liveValues.set(app.brarovia.FieldTags.SEC_TYPE.getId(), type.getCode());
        }
        return r;
    }

    /** The record of a key: an existing one, else made as getRecord makes one (null for no key). */
    public Record findRecord(String key) {
        if (key == null) {
            return null;
        }
        Object r = m_records.recordsByKey.get(key);
        final app.contracts2.ConidEx cx = new app.contracts2.ConidEx(key);
        // a key without exchange (e.g. a future's price string, its front contract's conid) names
        // the contract's record kept under its exchange
        for (java.util.Iterator<?> it = m_records.recordsByKey.values().iterator(); r == null && cx.getExchange() == null && it.hasNext(); ) {
            final Record rec = (Record) it.next();
            r = cx.conid() != 0 && rec.conidEx() != null && rec.conidEx().conid() == cx.conid() ? rec : null;
        }
        return r != null ? (Record) r : getRecord(cx);
    }

    public Record findRecord(app.contracts2.ConidEx conidEx) { return conidEx == null ? null : findRecord(conidEx.encode()); }
    public Record findRecord(int conid) { return findRecord(Integer.toString(conid)); }
    public Record findRecordByConIdEx(String conidEx) { return findRecord(conidEx); }
    /** The record of a contract (made when none is kept yet). */
    public Record findByContract(app.contracts2.ContractInfo contract) { return getRecord(contract.getConidEx()); }
    /** The record of a "conid@exchange" (made when none is kept yet). */
    public Record findByConidExchange(String conidEx) { return getRecord(conidEx); }
    /** The contract lookups of the session: its records. */
    public RecordManager getContractService() { return m_records; }

    /**
     * Subscribes a listener to a contract's market data ("conid@exchange"); the listener gets the
     * current state at once and every later update.
     */
    public Record subscribeRecord(String key, RecordListener listener, MktDataAvailability availability) {
        Record record = m_router.createRecordFor(key);
        m_router.attach(record, listener, availability);
        requestSubscriptions();
        return record;
    }

    /** Sends the market-data request of a record whose subscribers changed. */
    public void subscribeRecord(Record record) {
        if (record != null) {
            requestSubscriptions();
        }
    }

    public void unsubscribeRecord(String key) {
        Record record = (Record) m_router.recordsByKey.get(new app.contracts2.ConidEx(key).encode());
        if (record != null) {
            m_router.attach(record, null, null);
            requestSubscriptions();
        }
    }

    /** A one-time snapshot of a contract's data for the listener. */
    public Record requestSnapshot(String key, RecordListener listener, MktDataAvailability availability) {
        return subscribeRecord(key, listener, availability);
    }

    public void cancelSnapshot(String key) { unsubscribeRecord(key); }

    /** A screen came back into view: the market data of its records is asked for again. */
    public void refreshConfiguration() {
        requestSubscriptions();
    }

    /** Sends the market-data requests of every subscribed record. */
    public void requestSubscriptions() {
        List requests = new ArrayList();
        requests.addAll(m_records.getActiveRequests());
        requests.addAll(m_router.getActiveRequests());
        requests.addAll(m_queries.getActiveRequests());
        for (Object o : requests) {
            sendMessage(((mktdata.MarketRequest) o).toMessage(), null);
        }
    }

    private final java.util.Set<String> m_orderEntryKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> m_bookKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static RecordManager getRecordStore() { return INSTANCE.m_records; }
    /** The data hub under the name the impact search calls it by. */
    public static AppConfig getControlManager() { return INSTANCE; }
    public Record getOrCreateRecord(app.contracts2.ConidEx conidEx) { return getRecord(conidEx); }
    /** A contract list query (e.g. VolatilityQuery); the JSON answer goes to the handler. */
    public void searchContracts(Object query, Object handler) { m_records.loadContracts(query, handler); }
    /** The impact search's industries; the answer goes to the callback. */
    public void fetchIndustryList(contracts.IndustryListRequest.Callback callback) {
        contracts.IndustryListRequest request = new contracts.IndustryListRequest(callback);
        sendRequest(request.message(), request);
    }
    /** The data hub under the name the instrument scanner calls it by. */
    public static AppConfig getServices() { return INSTANCE; }
    /** The instruments that scanner type finds with the chosen filter options; the request id (cancelRequest). */
    public String subscribeInstruments(String type, String[] filterIds, rc.InstrumentsRequest.InstrumentsListener listener) {
        rc.InstrumentsRequest request = new rc.InstrumentsRequest(type, filterIds, listener);
        return sendRequest(request.message(), request);
    }
    /** The filters that scanner type offers; the request id (cancelRequest). */
    public String subscribeFilters(String type, rc.FiltersRequest.FiltersListener listener) {
        rc.FiltersRequest request = new rc.FiltersRequest(type, listener);
        return sendRequest(request.message(), request);
    }
    public Record getSnapshotRecord(String key) { return getRecord(key); }
    public Record getSnapshotRecord(app.contracts2.ConidEx key) { return getRecord(key); }

    /** The record of a contract given as a ConidEx, its text, or any object naming it. */
    public Record getRecordFor(Object contract) {
        return contract instanceof app.contracts2.ConidEx ? getRecord((app.contracts2.ConidEx) contract) : getRecord(String.valueOf(contract));
    }

    /** A snapshot of the contract's data: its record, with the current requests sent. */
    public Record snapshotRecord(app.contracts2.ConidEx conidEx) {
        Record r = getRecord(conidEx);
        requestSubscriptions();
        return r;
    }

    /** Keeps a record created elsewhere (under its contract) so later lookups find it. */
    public void saveRecord(Record record) {
        if (record != null) {
            m_records.recordsByKey.put(record.getConidExch(), record);
            m_records.recordsByServerId.put(record.getServerId(), record);
        }
    }

    /**
     * The record's subscribers changed (its callers call this when subscribeInternal or
     * unsubscribeKeepState reports a change): the current requests go to the server again.
     */
    public void releaseRecord(Record record) {
        requestSubscriptions();
    }

    public void releaseRecords(java.util.Collection records) {
        requestSubscriptions();
    }

    /** The record's subscribers changed: the current requests go to the server again. */
    public void requestRecord(Record record) { requestSubscriptions(); }
    public void requestRecordData(Record record) { requestSubscriptions(); }
    public void sendSubscriptionUpdate(Record record) { requestSubscriptions(); }
    public void updateSubscription(Record record) { requestSubscriptions(); }
    public void updateSubscriptions(java.util.Collection records) { requestSubscriptions(); }
    public void updateRecordSubscriptions(java.util.Collection records) { requestSubscriptions(); }
    public void refresh(Record record) { requestSubscriptions(); }

    /** Order tickets open for a record key, and order books shown for a contract. */
    public void registerOrderEntry(String key) { if (key != null) m_orderEntryKeys.add(key); }
    public void unregisterOrderEntry(String key) { if (key != null) m_orderEntryKeys.remove(key); }
    public boolean hasOrderEntry(String key) { return key != null && m_orderEntryKeys.contains(key); }
    public void onBookSubscribe(Object conid) { m_bookKeys.add(String.valueOf(conid)); requestSubscriptions(); }
    public void onBookUnsubscribe(Object conid) { m_bookKeys.remove(String.valueOf(conid)); requestSubscriptions(); }

    /** Told after a record's subscribers changed (the requests are sent by requestSubscriptions). */
    public void onSubscriptionsChanged() {
    }

    /** Hands a market-data update to the records it names (by server id). */
    protected void onMarketData(ApiError message) {
        marketdata.QuoteRequest quotes = new marketdata.QuoteRequest();
        quotes.merge(message.fields());
        for (MessageType group : message.fields().groups()) {
            quotes.addGroup(group);
        }
        m_records.handleRequests(quotes);
    }


    /** The accounts of the session; the first one becomes current and default unless one is set. */
    public void setAccounts(List<Account> accounts) {
        m_accounts = accounts == null ? Collections.<Account>emptyList() : Collections.unmodifiableList(new ArrayList<>(accounts));
        m_features.set("isSingleAccount", m_accounts.size() <= 1);
        if (!m_accounts.isEmpty()) {
            if (m_defaultAccount == null || !m_accounts.contains(m_defaultAccount)) {
                m_defaultAccount = m_accounts.get(0);
            }
            if (m_currentAccount == null || !m_accounts.contains(m_currentAccount)) {
                m_currentAccount = m_defaultAccount;
            }
        }
        for (Object l : m_accountListeners) {
            if (l instanceof AccountListener) {
                ((AccountListener) l).onAccountsUpdated();
            }
        }
    }

    public List<Account> accounts() { return m_accounts; }
    public List<Account> getAccounts() { return m_accounts; }

    /** The session's accounts, as an account chooser offers them. */
    public account.AllocationDataHolder getAllocationDataHolder() { return new account.AllocationDataHolder(m_accounts); }

    public void setCurrentAccount(Account account) {
        Account old = m_currentAccount;
        m_currentAccount = account;
        m_accountChangePending = false;
        if (account == null ? old == null : account.equals(old)) {
            return;
        }
        for (Object l : m_accountListeners) {
            if (l instanceof AccountListener) {
                ((AccountListener) l).onAccountChanged();
            }
            if (l instanceof AccountSelectionListener) {
                ((AccountSelectionListener) l).accountSelected(account);
                ((AccountSelectionListener) l).onAccountSelected(account);
            }
        }
    }

    public Account currentAccount() { return m_currentAccount; }
    public Account getCurrentAccount() { return m_currentAccount; }
    public Account account() { return m_currentAccount; }
    public Account getAccount() { return m_currentAccount; }
    public Account selectedAccount() { return m_currentAccount; }
    public Account defaultAccount() { return m_defaultAccount; }
    public Account getDefaultAccount() { return m_defaultAccount; }
    public Account getPrimaryAccount() { return m_defaultAccount; }

    public Account findAccount(String id) {
        for (Account a : m_accounts) {
            if (a.getAccountId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    public boolean isAccountChangePending() { return m_accountChangePending; }
    public void setAccountChangePending(boolean pending) { m_accountChangePending = pending; }
    public boolean allowAccountChoicer() { return m_accounts.size() > 1; }
    /** Account screens show the account chooser (rather than the account as text) when it can choose. */
    public boolean showAccountChoicer() { return allowAccountChoicer(); }
    /** Whether the portfolio shows test positions: only in debug mode. */
    public boolean showTestPosition() { return s_debug; }

    public void addAccountListener(Object listener) {
        if (listener != null && !m_accountListeners.contains(listener)) {
            m_accountListeners.add(listener);
        }
    }

    public void removeAccountListener(Object listener) {
        m_accountListeners.remove(listener);
    }

    /** General listeners of the session (navigation menu and the like). */
    public List<Object> listeners() { return m_listeners; }

    // ---- features and settings ----

    public AppFeatures allowedFeatures() { return m_features; }

    private final featureintro.FeatureIntro.IntroSequence m_featureIntros = new featureintro.FeatureIntro.IntroSequence();

    /** The feature introductions of the screens. */
    public featureintro.FeatureIntro.IntroSequence featureIntros() { return m_featureIntros; }
    public AppFeatures features() { return m_features; }
    public AppFeatures getFeatures() { return m_features; }
    public AppFeatures featureSettings() { return m_features; }

    /** The user's session state (online, ready for the screens). */
    public zenralio.shared.app.SessionState sessionState() { return zenralio.shared.app.SessionState.INSTANCE; }
    public AppFeatures capabilities() { return m_features; }
    public AppFeatures settings() { return m_features; }
    public AppFeatures getSettings() { return m_features; }
    public AppFeatures getUserSettings() { return m_features; }
    public AppFeatures uiSettings() { return m_features; }
    public AppFeatures getUiConfig() { return m_features; }
    public AppFeatures accountSettings() { return m_features; }
    public AppFeatures tradingSettings() { return m_features; }
    public AppFeatures scannerConfig() { return m_features; }
    public AppFeatures childOrdersFeature() { return m_features; }
    public AppFeatures accountPermissions() { return m_features; }
    public AppFeatures accountInfo() { return m_features; }
    public AppFeatures accountManager() { return m_features; }

    public boolean isTradingAllowed() { return m_loggedIn && m_features.get("trading", true); }
    public boolean isResumedSession() { return m_features.get("resumedSession", false); }
    public boolean isDevMode() { return m_features.get("devMode", false); }
    public boolean isOnboardingComplete() { return m_features.get("onboardingComplete", true); }
    public boolean isObp() { return m_features.get("obp", false); }
    public boolean isNavMenuEnabled() { return m_features.get("navMenu", true); }
    private final UserAccountTypes m_accountTypes = new UserAccountTypes();
    private final LoginState m_loginState = new LoginState();

    /** The account type flags of the logged-in user. */
    public UserAccountTypes getAccountTypes() { return m_accountTypes; }

    /** What the login knows of the user: an applicant is a user whose account application is not complete. */
    public final class LoginState {
        public boolean isApplicant() { return m_completeApplicationPending; }
    }

    public LoginState getLoginState() { return m_loginState; }

    private final LoginManager m_loginManager = new LoginManager();

    /** The kinds of login the app can start. */
    public final class LoginManager {
        /** The read-only login: the next logins ask for a read-only session. */
        public final class ReadOnlyLogin {
            public void start() { setReadOnlyLogin(true); }
        }

        private final ReadOnlyLogin m_readOnlyLogin = new ReadOnlyLogin();

        public ReadOnlyLogin readOnlyLogin() { return m_readOnlyLogin; }
    }

    public LoginManager loginManager() { return m_loginManager; }

    public boolean isForcedAllowCloud() { return m_features.get("forcedAllowCloud", false); }
    public boolean hideContactUs() { return m_features.get("hideContactUs", false); }
    public boolean isTooltipTest() { return m_features.get("tooltipTest", false); }
    public boolean isOrderStatusAvailable() { return m_features.get("orderStatus", true); }
    public boolean isRoRwSwitchEnabled() { return m_features.get("roRwSwitch", false); }
    public boolean isFetchAllowed() { return m_loggedIn; }
    public boolean separateWebAppConnection() { return m_features.get("separateWebAppConnection", false); }
    public int getCountdownDuration() { return 5000; }
    public int fyiSessionTimeout() { return 0; }

    /** The next time a snapshot may be requested again (now plus the snapshot interval). */
    /** The shortest time between two snapshots of a record. */
    public long snapshotIntervalMillis() { return 5000L; }

    public String version() { return m_version; }
    public void setVersion(String version) { m_version = version == null ? "" : version; }

    /** The seed of the session's secrets; screens that show a secret compare it after recreation. */
    public byte[] getSecuritySeed() { return m_securitySeed; }
    public void setSecuritySeed(byte[] seed) { m_securitySeed = seed; }

    public void setCompleteApplicationPending(boolean pending) { m_completeApplicationPending = pending; }
    public boolean isCompleteApplicationPending() { return m_completeApplicationPending; }
    public void setPendingFyi(Object pendingFyi) { m_pendingFyi = pendingFyi; }
    public Object getPendingFyi() { return m_pendingFyi; }

    // ---- server time and mappings ----

    /** The server's time (millis); keeps the offset to the local clock. */
    public void setServerTime(long serverTime) {
        m_serverTimeDelta = serverTime - System.currentTimeMillis();
    }

    public long getServerTimeDelta() { return m_serverTimeDelta; }
    public long serverTime() { return System.currentTimeMillis() + m_serverTimeDelta; }

    public void setServerMapping(String serverId, Object mapping) {
        if (serverId != null) {
            if (mapping == null) {
                m_serverMappings.remove(serverId);
            } else {
                m_serverMappings.put(serverId, String.valueOf(mapping));
            }
        }
    }

    public String getServerMapping(String serverId) {
        return serverId == null ? null : m_serverMappings.get(serverId);
    }

    private final charts.PeriodCache m_periodCache = new charts.PeriodCache();
    private final t8.PlatformRegistry m_chartCapabilities = new t8.PlatformRegistry();
    private volatile utils.TaskQueue m_taskQueue;

    /** The chart periods the server offers, shared by all contracts. */
    public charts.PeriodCache getPeriodCache() { return m_periodCache; }
    public t8.PlatformRegistry getChartCapabilities() { return m_chartCapabilities; }

    /** The queue record updates are applied on; null applies them on the receiving thread. */
    public utils.TaskQueue getTaskQueue() { return m_taskQueue; }
    public void setTaskQueue(utils.TaskQueue queue) { m_taskQueue = queue; }

    private final TelemetrySender m_telemetry = new TelemetrySender(this);

    /** Telemetry and analytics events to the server. */
    public TelemetrySender telemetry() { return m_telemetry; }
    public TelemetrySender getTelemetry() { return m_telemetry; }
    public TelemetrySender analytics() { return m_telemetry; }
    public TelemetrySender getAnalytics() { return m_telemetry; }

    public String getDeviceModel() { return android.os.Build.MODEL; }
    public String getDeviceId() { return android.os.Build.ID; }

    /** Clears the session state at logout. */
    public void reset() {
        setConnection(null);
        m_accountTypes.reset();
        m_sessionId = null;
        m_accounts = Collections.emptyList();
        m_currentAccount = null;
        m_defaultAccount = null;
        m_features.clear();
        m_serverMappings.clear();
        m_serverTimeDelta = 0;
        m_portfolios.clear();
        m_portfolioSnapshot = null;
    }

    // ---- login (used by login.LoginMessage, the login form and the login telemetry) ----

    /**
     * Compact login statistics: the login message then carries the device info only in its
     * security-device field.
     */
    public static boolean U0 = false;

    private volatile String m_disconnectCause;

    /** Records why the connection is being dropped; logged when asked for. */
    public void setDisconnectCause(String cause, boolean log) {
        m_disconnectCause = cause;
        if (log) {
            Logger.warning("AppConfig: disconnect cause " + cause);
        }
    }

    public String getDisconnectCause() {
        return m_disconnectCause;
    }

    /** Where live-mode login telemetry goes (the trading session). */
    public interface TelemetryChannel {
        void send(String action, String info, org.json.JSONObject payload);
    }

    private volatile TelemetryChannel m_telemetryChannel = (action, info, payload) -> { };

    public TelemetryChannel getTelemetryChannel() {
        return m_telemetryChannel;
    }

    public void setTelemetryChannel(TelemetryChannel channel) {
        m_telemetryChannel = channel;
    }

    /** Whether the user may open an account and whether the account is verified (from the login). */
    public static final class AccountStatus {
        private volatile boolean m_eligible = true;
        private volatile boolean m_verified;

        public boolean isEligible() { return m_eligible; }
        public boolean isVerified() { return m_verified; }
        public void setEligible(boolean eligible) { m_eligible = eligible; }
        public void setVerified(boolean verified) { m_verified = verified; }
    }

    private final AccountStatus m_accountStatus = new AccountStatus();

    public AccountStatus eligibilityStatus() {
        return m_accountStatus;
    }

    public AccountStatus verificationStatus() {
        return m_accountStatus;
    }

    /** The session to open is a simulated (paper) one. */
    public static boolean isSimulatedLogin() {
        return INSTANCE.m_features.get("simulatedLogin", false);
    }

    public static AppConfig getConfig() {
        return INSTANCE;
    }

    /** The login asks for a read-only session. */
    public boolean isReadOnlyLogin() {
        return m_features.get("readOnlyLogin", false);
    }

    public void setReadOnlyLogin(boolean readOnly) {
        m_features.set("readOnlyLogin", readOnly);
    }

    /** The stored session token may be kept for the next start. */
    public boolean isStoredTokenEnabled() {
        return m_features.get("storedToken", true);
    }

    /** Login options the server grants. */
    public LoginConfig getLoginConfig() {
        return m_loginConfig;
    }

    private final LoginConfig m_loginConfig = new LoginConfig();

    public final class LoginConfig {
        /** Paper trading may be chosen at login. */
        public boolean isPaperAllowed() {
            return m_features.get("paperAllowed", true);
        }
    }

    private volatile utils.SystemInfo m_systemInfo;

    /** What the app found out about the device's integrity, collected once. */
    public utils.SystemInfo getSystemInfo() {
        if (m_systemInfo == null) {
            m_systemInfo = utils.SystemInfo.collect();
        }
        return m_systemInfo;
    }

    /** The network the app is on, as the login telemetry reports it ("wifi", "mobile" or "none"). */
    public String getSignal() {
        String signal = m_serverMappings.get("signal");
        return signal != null ? signal : "none";
    }

    // ---- portfolios: one subscription (zalbevio.ZalbeVio) of each type for the current account ----

    private final Map<zalbevio.ZalbeVioType, zalbevio.ZalbeVio> m_portfolios = new ConcurrentHashMap<>();
    private volatile zalbevio.PortfolioSnapshot m_portfolioSnapshot;

    /** The portfolio of the type for the current account, made when first asked for. */
    public zalbevio.ZalbeVio portfolio(zalbevio.ZalbeVioType type) {
        synchronized (m_portfolios) {
            zalbevio.ZalbeVio p = m_portfolios.get(type);
            if (p == null || p.getAccount() != m_currentAccount) {
                p = new zalbevio.ZalbeVio(m_currentAccount, type);
                m_portfolios.put(type, p);
            }
            return p;
        }
    }

    public zalbevio.ZalbeVio getPortfolio(zalbevio.ZalbeVioType type) { return portfolio(type); }

    /** The portfolio of the type that the session holds now; null when there is none. */
    public zalbevio.ZalbeVio getActivePortfolio(zalbevio.ZalbeVioType type) { return m_portfolios.get(type); }

    /** The partition tree of the last full portfolio reply. */
    public zalbevio.PortfolioSnapshot getSnapshot() { return m_portfolioSnapshot; }

    public void setSnapshot(zalbevio.PortfolioSnapshot snapshot) { m_portfolioSnapshot = snapshot; }

    /** Ends the server subscription of the command's portfolio type. */
    public void sendUnsubscribe(zalbevio.QuotesSubscriptionListener command) {
        if (command != null) {
            sendRequest(command.createUnsubscribe(), null);
        }
    }

    /** A portfolio row turned live (its data arrived while in the live area); logged when debugging. */
    public void notifyLiveChanged(String key, Object payload) {
        if (s_debug) {
            Logger.debug("AppConfig: live portfolio row " + key + " " + payload);
        }
    }

    private final SettingsSync m_settingsSync = new SettingsSync();

    /** The user's settings that follow the user (kept per user rather than per device). */
    public SettingsSync settingsSync() {
        return m_settingsSync;
    }
}
