package liveorders;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import account.Account;

import app.brarovia.FieldTags;

import control.AppConfig;

import marketdata.ColumnIds;

import messages.ApiError;
import messages.MessageType;

import orders.OrderEntry;

import portfolio.PortfolioState;

import zenralio.shared.ui.table.TableModel;

/**
 * A table of the session's live orders (of one contract, or of all); its state holds the orders,
 * its rows are shown by the adapter set on it. Subscribed for an account, it asks the server for
 * that account's orders of its contract ("LO") and keeps them in its state while the state is enabled.
 */
public class LiveOrdersTable extends TableModel {
    /** The columns a chart's or a contract details' live orders add to the table's own: each order's type and price. */
    public static final List<Integer> EXTRA_COLUMNS = Collections.unmodifiableList(Arrays.asList(ColumnIds.ORDER_TYPE, ColumnIds.PRICE));

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PortfolioState m_state = new PortfolioState();
    private final Object m_contractKey;
    private final List m_columns;
    private String m_requestId;
    private boolean m_subscribed;

    /** The live orders of one contract (its key, as the records give it: conid@exchange), with these columns. */
    public LiveOrdersTable(Object contractKey, List columns) {
        m_contractKey = contractKey;
        m_columns = columns;
    }

    public Object getState() {
        return m_state;
    }

    public List getColumns() {
        return m_columns;
    }

    /** The prefix of the table's saved settings. */
    public String getPrefix() {
        return "lo";
    }

    public String getModelName() {
        return "LiveOrdersTable";
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    /** Asks the server for the account's live orders of the contract. */
    public void subscribe(Account account) {
        m_subscribed = true;
        final MessageType request = new MessageType(ordertable.LiveOrdersTable.MESSAGE_TYPE);
        if (account != null && account.getAccountId() != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId());
        }
        if (m_contractKey != null) {
            request.put(FieldTags.CONIDEX, m_contractKey.toString());
        }
        m_requestId = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final List<OrderEntry> orders = ordertable.LiveOrdersTable.parse(reply.getPayload());
                MAIN.post(() -> onOrders(orders));
            }

            @Override
            public void onFailure(String reason) {
                utils.Logger.warning(getModelName() + ": " + reason);
            }
        });
    }

    /** Stops waiting for the server's answer; the orders stay. */
    public void unsubscribe() {
        m_subscribed = false;
        final String requestId = m_requestId;
        m_requestId = null;
        if (requestId != null) {
            AppConfig.instance().cancelRequest(requestId);
        }
    }

    /** Drops the orders the table holds. */
    public void clear() {
        m_state.getOrders().clear();
    }

    /** Subscribes for the session's current account. */
    public void subscribe() {
        subscribe(AppConfig.instance().getAccount());
    }

    /** The text shown while the table has no orders; none by default. */
    public String emptyMessage() {
        return null;
    }

    /** Where the table is shown, as the orders it opens tell it; the table's prefix by default. */
    public String source() {
        return getPrefix();
    }

    public int displayMode() {
        return 0;
    }

    /** The row formatter of the table's orders (see tableRow); a plain table has none. */
    public Object createRow(app.contracts2.ConidEx conid, List flags, int txSize) {
        return null;
    }

    private Object m_tableRow;

    /** The row formatter, made on first use for the table's contract and columns. */
    public Object tableRow() {
        if (m_tableRow == null) {
            m_tableRow = createRow(m_contractKey != null ? new app.contracts2.ConidEx(m_contractKey.toString()) : null,
                    m_columns, 0);
        }
        return m_tableRow;
    }

    /** The orders the table holds. */
    public List<OrderEntry> rows() {
        return new java.util.ArrayList<OrderEntry>(m_state.getOrders().asMap().values());
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        MAIN.post(task);
    }

    /** Unsubscribes and drops the orders and the row formatter for good. */
    public void destroy() {
        unsubscribe();
        clear();
        m_tableRow = null;
    }

    /** An answer replaces the orders, unless the table is unsubscribed or its state takes no updates. */
    private void onOrders(List<OrderEntry> orders) {
        if (!m_subscribed || !m_state.isEnabled()) {
            return;
        }
        m_state.getOrders().clear();
        for (OrderEntry order : orders) {
            if (!m_state.accepts(order)) {
                continue;
            }
            m_state.getOrders().put(order.getOrderId(), order);
        }
        notifyChanged();
    }
}
