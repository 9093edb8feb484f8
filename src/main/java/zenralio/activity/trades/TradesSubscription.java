package zenralio.activity.trades;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.Account;

import amc.datamodel.trades.TradesDataModel;

import app.brarovia.FieldTags;
import app.orders.ui2.AbstractOrdersSubscription;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import orders.OrderEntry;

import ordertable.LiveOrdersTable;

import strings.StringUtils;

import tables.ListFilter;


import tradedata.OrderMessageDialog;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The trades of the classic trades page: on start it asks the server for the current account's
 * trades ("TR"; of one contract when the page was opened for one) and keeps them as trade rows,
 * newest first. The list filter keeps the trades whose symbol starts with its text.
 */
public class TradesSubscription extends AbstractOrdersSubscription implements TradesDataModel {
    public static final String MESSAGE_TYPE = "TR";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String m_conidEx;
    private final List<TradeRow> m_trades = new ArrayList<>();
    private String m_requestId;

    public TradesSubscription(String conidEx, BaseSubscription.SubscriptionKey key) {
        super(key);
        m_conidEx = conidEx;
    }

    @Override
    public String loggerName() {
        return "TradesSubscription";
    }

    @Override
    public void onStart() {
        super.onStart();
        final MessageType request = new MessageType(MESSAGE_TYPE);
        final Account account = AppConfig.getInstance().getCurrentAccount();
        if (account != null && account.getAccountId() != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId());
        }
        if (StringUtils.isNotEmpty(m_conidEx)) {
            request.put(FieldTags.CONIDEX, m_conidEx);
        }
        m_requestId = AppConfig.getInstance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final List<TradeRow> rows = new ArrayList<>();
                for (OrderEntry e : LiveOrdersTable.parse(reply.getPayload())) {
                    rows.add(toRow(e));
                }
                MAIN.post(() -> onTrades(rows));
            }

            @Override
            public void onFailure(String reason) {
                logger().err(".onStart trades request failed: " + reason);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (m_requestId != null) {
            AppConfig.getInstance().cancelRequest(m_requestId);
            m_requestId = null;
        }
    }

    /** The trade row of one filled order of the feed. */
    public static TradeRow toRow(OrderEntry e) {
        return new TradeRow(new OrderMessageDialog(e) {
            @Override
            public String getTradeTime() {
                return utcTradeTime(super.getTradeTime());
            }
        });
    }

    /**
     * The feed's execution time (epoch millis) in the form the trades table reads a trade time
     * (utils.DateUtil: UTC "yyyyMMdd-HH:mm:ss"); any other text as it is.
     */
    static String utcTradeTime(String execTime) {
        try {
            final java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss", java.util.Locale.US);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return utc.format(new java.util.Date(Long.parseLong(execTime)));
        } catch (NumberFormatException e) {
            return execTime;
        }
    }

    private void onTrades(List<TradeRow> rows) {
        m_trades.clear();
        m_trades.addAll(rows);
        final Object fragment = getFragment();
        if (fragment instanceof TradesFragment) {
            ((TradesFragment) fragment).rebuildRows();
        }
    }

    /** The trades the filter keeps. */
    public List<TradeRow> trades() {
        final ListFilter filter = getFilter();
        final String text = filter != null ? filter.text() : null;
        if (StringUtils.isEmpty(text)) {
            return Collections.unmodifiableList(new ArrayList<>(m_trades));
        }
        final List<TradeRow> out = new ArrayList<>();
        for (TradeRow row : m_trades) {
            final String symbol = row.getSymbol();
            if (symbol != null && symbol.toUpperCase().startsWith(text.toUpperCase())) {
                out.add(row);
            }
        }
        return out;
    }

    @Override
    public boolean setFilter(ListFilter filter, boolean requestFromServer) {
        if (StringUtils.areEqual(getFilter(), filter)) {
            return false;
        }
        storeFilter(filter);
        onTrades(new ArrayList<>(m_trades));
        return true;
    }

    /** The trades the filter keeps, as the trades table shows them. */
    @Override
    public List<OrderMessageDialog> getTrades() {
        final List<OrderMessageDialog> out = new ArrayList<>();
        for (TradeRow row : trades()) {
            out.add(row.getTrade());
        }
        return out;
    }
}
