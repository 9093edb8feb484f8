package ws.services;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import strings.StringUtils;

import zenralio.activity.trades.unlimited.TradeRecent;

/**
 * The trade data of the enhanced ("unlimited") trades list: the executions of an account in a
 * date range, asked from the server's trades feed ("TR" with START_TIME/END_TIME in epoch millis).
 * Each execution comes with its realized P&L (tag 6414).
 */
public class AggTradeDataService {
    public static final String MESSAGE_TYPE = "TR";

    private static final int ORDER_ID = 181;
    private static final int SIDE = 257;
    private static final int QUANTITY = 6450; // filled quantity
    private static final int ACCOUNT = 3;
    private static final int CONIDEX = 33;
    private static final int SYMBOL = 288;
    private static final int SEC_TYPE = 248;
    private static final int FILL_PRICE = 6451;
    private static final int EXEC_TIME = 6453;
    private static final int EXEC_ID = 6454;
    private static final int REALIZED_PNL = 6414;
    private static final int CURRENCY = 55;
    private static final int START_TIME = 267;
    private static final int END_TIME = 71;

    private static AggTradeDataService s_instance;

    private final Handler m_main = new Handler(Looper.getMainLooper());

    public static synchronized AggTradeDataService instance() {
        if (s_instance == null) {
            s_instance = new AggTradeDataService();
        }
        return s_instance;
    }

    /** Receives the trades of one request, or why they could not be had. */
    public interface TradeDataListener {
        void onSuccess(String requestId, Date from, Date to, List<TradeRecent> listOfTrades, boolean moreToLoad,
                       boolean isRefresh, boolean isOverloaded, String lastId,
                       java.util.Map<String, List<String>> tradeMeta, String accountIdForReq);

        void onError(String requestId, Date from, Date to, String message, boolean isRefresh, String accountIdForReq);
    }

    /** One execution as the server reports it. */
    public static class TradeRecord {
        private final JSONObject m_json;

        public TradeRecord(JSONObject json) {
            m_json = json;
        }

        private String field(int tag) {
            return m_json.optString(String.valueOf(tag), null);
        }

        public String execId() { return field(EXEC_ID); }
        public String orderId() { return field(ORDER_ID); }
        public String symbol() { return field(SYMBOL); }
        public String secType() { return field(SEC_TYPE); }
        public String conidEx() { return field(CONIDEX); }
        public String side() { return field(SIDE); }
        public String account() { return field(ACCOUNT); }
        public String currency() { return field(CURRENCY); }

        public double quantity() { return number(field(QUANTITY)); }
        public double price() { return number(field(FILL_PRICE)); }
        /** The realized P&L of this execution; NaN when the server sent none. */
        public double pnl() { return number(field(REALIZED_PNL)); }

        /** Execution time in epoch millis (0 when unknown). */
        public long time() {
            final String t = field(EXEC_TIME);
            try {
                return t == null ? 0 : Long.parseLong(t);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Execution time as "yyyyMMdd-HH:mm:ss", whose text order is time order. */
        public String timeText() {
            return new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).format(new Date(time()));
        }

        /** The contract's short description: symbol and security type. */
        public String codeDesc() {
            final String secType = secType();
            return StringUtils.isEmpty(secType) ? StringUtils.nullToEmpty(symbol()) : StringUtils.nullToEmpty(symbol()) + " " + secType;
        }

        public String json() {
            return m_json.toString();
        }

        private static double number(String s) {
            try {
                return s == null ? Double.NaN : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    /** An aggregated trade: one execution of the enhanced list, by its execution id. */
    public static class AggTrade {
        private final TradeRecord m_record;

        public AggTrade(TradeRecord record) {
            m_record = record;
        }

        public String getId() { return m_record.execId(); }
        public String getConidEx() { return m_record.conidEx(); }
        public String getSymbol() { return m_record.symbol(); }
        public CharSequence getDisplayName() { return m_record.codeDesc(); }

        /** The exchange part of the trade's contract id, null when it names none. */
        public String getExchange() {
            final String conidEx = getConidEx();
            return conidEx != null ? new app.contracts2.ConidEx(conidEx).getExchange() : null;
        }
    }

    /** The details of an aggregated trade, as the trade details request answers them. */
    public static class AggTradeDetails extends TradeRecord {
        public AggTradeDetails(JSONObject json) {
            super(json);
        }
    }

    /** The fields a trade details request asks for. */
    public static final class AggTradeDetailsFields {
        private AggTradeDetailsFields() {
        }

        public static marketdata.IntFlags allFields() {
            return new marketdata.IntFlags(ORDER_ID, SIDE, QUANTITY, ACCOUNT, CONIDEX, SYMBOL, SEC_TYPE, FILL_PRICE,
                    EXEC_TIME, EXEC_ID, REALIZED_PNL, CURRENCY);
        }
    }

    /** Gets the details of one aggregated trade (on the main thread), or why they could not be had. */
    public interface AggTradeDetailsListener {
        void onDetails(String reqId, AggTradeDetails update);

        void onFailure(String reqId, String err);
    }

    /** Asks the details (the given fields) of the trade with the execution id; returns the request id. */
    public String requestDetails(final String tradeId, final marketdata.IntFlags fields, final AggTradeDetailsListener listener) {
        final MessageType request = new MessageType(AppConfig.TYPE_TRADE_DETAILS)
                .put(FieldTags.ORIGIN_ID, tradeId).put(FieldTags.KEY, fields);
        final String[] id = new String[1];
        id[0] = AppConfig.getInstance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                try {
                    final JSONArray list = new JSONArray(StringUtils.nullToEmpty(reply.getPayload()).isEmpty() ? "[]" : reply.getPayload());
                    if (list.length() == 0) {
                        m_main.post(() -> listener.onFailure(id[0], "no such trade"));
                    } else {
                        final AggTradeDetails details = new AggTradeDetails(list.getJSONObject(0));
                        m_main.post(() -> listener.onDetails(id[0], details));
                    }
                } catch (JSONException e) {
                    m_main.post(() -> listener.onFailure(id[0], e.getMessage()));
                }
            }

            @Override
            public void onFailure(String reason) {
                m_main.post(() -> listener.onFailure(id[0], reason));
            }
        });
        return id[0];
    }

    /**
     * Asks the trades of an account (all the user's accounts for null) executed between from and
     * to; the answer reaches the listener on the main thread. Returns the request id.
     */
    public String requestTrades(final String accountId, final Date from, final Date to, final boolean isRefresh,
                                final TradeDataListener listener) {
        final MessageType request = new MessageType(MESSAGE_TYPE);
        if (accountId != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, accountId);
        }
        if (from != null) {
            request.put(FieldTags.START_TIME, String.valueOf(from.getTime()));
        }
        if (to != null) {
            request.put(FieldTags.END_TIME, String.valueOf(to.getTime()));
        }
        final String[] id = new String[1];
        id[0] = AppConfig.getInstance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final List<TradeRecent> trades = new ArrayList<>();
                try {
                    final JSONArray list = new JSONArray(StringUtils.nullToEmpty(reply.getPayload()).isEmpty() ? "[]" : reply.getPayload());
                    for (int i = 0; i < list.length(); i++) {
                        trades.add(new TradeRecent(new TradeRecord(list.getJSONObject(i))));
                    }
                } catch (JSONException e) {
                    m_main.post(() -> listener.onError(id[0], from, to, e.getMessage(), isRefresh, accountId));
                    return;
                }
                final String lastId = trades.isEmpty() ? null : trades.get(trades.size() - 1).getId();
                m_main.post(() -> listener.onSuccess(id[0], from, to, trades, false, isRefresh, false, lastId, null, accountId));
            }

            @Override
            public void onFailure(String reason) {
                m_main.post(() -> listener.onError(id[0], from, to, reason, isRefresh, accountId));
            }
        });
        return id[0];
    }

    public void cancel(String requestId) {
        if (requestId != null) {
            AppConfig.getInstance().cancelRequest(requestId);
        }
    }
}
