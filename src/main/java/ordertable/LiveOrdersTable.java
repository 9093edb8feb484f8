/*
 * Keeps the live orders of the current account, for one contract or for all, as table rows.
 * start() builds the PortfolioState row model and sends an "LO" request. Each answer is parsed on
 * the reply's thread and then posted to the main thread. There the new orders replace the old ones
 * through the model, which hands the resulting rows back through setModelRows. Rows can be hidden
 * by position without leaving the row list. The listener is told after every answer and after
 * every change of visibility.
 */
package ordertable;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import account.Account;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import control.AppConfig;

import marketdata.IntFlags;

import messages.ApiError;
import messages.MessageType;

import orders.LiveOrderStatusFilterFlagType;
import orders.OrderEntry;

import rows.EditableRow;

import tables.PortfolioState;

import utils.Logger;

/**
 * The live orders of the session (of one contract, or of all) as table rows. start() asks the
 * server for the orders of the current account ("LO"); each answer replaces the rows through the
 * row model (createRowModel), on the main thread, and tells the listener.
 */
public class LiveOrdersTable {
    public static final String MESSAGE_TYPE = "LO";

    /** Told on the main thread whenever the rows change. */
    public interface Listener {
        void onRowsChanged(LiveOrdersTable table);
    }

    /**
     * Answers arrive on the request's thread; posting through this handler means onOrders,
     * onTableError and the listener always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ConidEx m_conidEx;
    private final List<Integer> m_columnIds;
    private final int m_sortOrder;
    private final List<EditableRow> m_rows = new ArrayList<>();
    /**
     * Hidden rows are kept by identity of the row object, so a row is shown again once a new
     * answer replaces it with a new row.
     */
    private final Set<EditableRow> m_hidden = new HashSet<>();
    private PortfolioState m_rowModel;
    private IntFlags m_statusFilter;
    private String m_requestId;
    /**
     * Volatile because release can clear it while a posted task is about to read it; readers copy
     * it to a local before the null check.
     */
    private volatile Listener m_listener;
    private boolean m_started;

    public LiveOrdersTable(ConidEx conidEx, List<Integer> columnIds, int initMode) {
        m_conidEx = conidEx;
        m_columnIds = columnIds != null ? new ArrayList<>(columnIds) : new ArrayList<>();
        m_sortOrder = initMode;
    }

    public String getTableName() {
        return "LiveOrdersTable";
    }

    public List<Integer> getColumnIds() {
        return Collections.unmodifiableList(m_columnIds);
    }

    /** The field ids the table's rows carry: its columns' ids. */
    public List<Integer> getColumn2Ids() {
        // A fresh copy on each call, unlike getColumnIds, which is a read-only view.
        return new ArrayList<>(m_columnIds);
    }

    public int getSortOrder() {
        return m_sortOrder;
    }

    /** The statuses the table keeps; null keeps every status. */
    public IntFlags getStatusFilter() {
        return m_statusFilter;
    }

    public void setStatusFilter(IntFlags statusFilter) {
        m_statusFilter = statusFilter;
    }

    public ConidEx getConidEx() {
        return m_conidEx;
    }

    public void setConidEx(ConidEx conidEx) {
        m_conidEx = conidEx;
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    /** A failed request: the reason. */
    public void onTableError(String msg) {
        Logger.warning(getTableName() + ": " + msg);
    }

    public PortfolioState createRowModel(ConidEx conidEx, List<Integer> columnIds, int activeStatusFlags) {
        // The table is passed twice, and a contract-only flag (conidEx != null) tells the model
        // whether the table is limited to one contract.
        return new PortfolioState(this, this, conidEx, getColumn2Ids(), columnIds, activeStatusFlags, getSortOrder(),
                getStatusFilter(), true, LiveOrderStatusFilterFlagType.getBySharedPref(), conidEx != null, null);
    }

    /** Builds the row model and asks the server for the orders. */
    public void start() {
        m_started = true;
        m_rowModel = createRowModel(m_conidEx, m_columnIds, 0);
        request();
    }

    /** Stops waiting for the answer. */
    public void stop() {
        m_started = false;
        // The id is cleared before the cancel so isStarted-style checks and a second stop see no
        // request. Answers already posted are dropped by the m_started check in onOrders.
        final String requestId = m_requestId;
        m_requestId = null;
        if (requestId != null) {
            AppConfig.instance().cancelRequest(requestId);
        }
    }

    /** Lets the listener go; the rows stay for the next screen. */
    public void release() {
        m_listener = null;
    }

    private void request() {
        final MessageType request = new MessageType(MESSAGE_TYPE);
        final Account account = AppConfig.instance().getCurrentAccount();
        // Without an account id the request carries no account field.
        if (account != null && account.getAccountId() != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId());
        }
        // The contract field is only sent when its encoded form is non-empty; otherwise the
        // request asks for the orders of all contracts.
        if (m_conidEx != null && m_conidEx.getConidEx() != null && !m_conidEx.getConidEx().isEmpty()) {
            request.put(FieldTags.CONIDEX, m_conidEx.getConidEx());
        }
        m_requestId = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                // Parsing runs off the main thread; only the finished list crosses to it.
                final List<OrderEntry> orders = parse(reply.getPayload());
                MAIN.post(() -> onOrders(orders));
            }

            @Override
            public void onFailure(String reason) {
                MAIN.post(() -> onTableError(reason));
            }
        });
    }

    /** The orders of an answer's DATA: a JSON array of tag/value objects. */
    public static List<OrderEntry> parse(String data) {
        final List<OrderEntry> orders = new ArrayList<>();
        // Null or empty DATA means no orders, not an error.
        if (data == null || data.isEmpty()) {
            return orders;
        }
        try {
            final JSONArray list = new JSONArray(data);
            for (int i = 0; i < list.length(); i++) {
                final JSONObject o = list.getJSONObject(i);
                final MessageType m = new MessageType();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    // JSON keys are numeric tag ids: a key "7" with value "x" becomes field 7 =
                    // "x". A non-numeric key throws NumberFormatException.
                    m.put(Integer.parseInt(key), o.getString(key));
                }
                orders.add(OrderEntry.fromMessage(m));
            }
        } catch (JSONException | NumberFormatException e) {
            // On bad input the orders parsed before the failure are still returned, so a partly
            // broken answer yields a shorter list rather than none.
            Logger.error("LiveOrdersTable: bad orders answer", e);
        }
        return orders;
    }

    private void onOrders(List<OrderEntry> orders) {
        final PortfolioState model = m_rowModel;
        // Skips answers that arrive before start built the model or after stop.
        if (model == null || !m_started) {
            return;
        }
        final List<EditableRow> rows = new ArrayList<>();
        for (OrderEntry order : orders) {
            final OrderRow row = new OrderRow(order);
            // The model decides which orders belong, for example by the status filter or the
            // contract.
            if (model.accepts(row)) {
                rows.add(row);
            }
        }
        // A copy is passed because setModelRows clears and refills m_rows, and the removal list
        // must not change under it.
        model.removeRows(new ArrayList<>(m_rows));
        model.addRows(rows, true);
        final Listener listener = m_listener;
        if (listener != null) {
            listener.onRowsChanged(this);
        }
    }

    /** The row model's rows become the table's rows. */
    public void setModelRows(List<EditableRow> rows) {
        m_rows.clear();
        m_rows.addAll(rows);
        // Forgets hidden marks of rows that are no longer present, so the hidden set never
        // outgrows the row list.
        m_hidden.retainAll(m_rows);
    }

    /** Every row, the hidden ones too. */
    public List<EditableRow> getRows() {
        return m_rows;
    }

    /** The rows the table shows. */
    public List<EditableRow> getVisibleRows() {
        final List<EditableRow> out = new ArrayList<>();
        for (EditableRow row : m_rows) {
            if (!m_hidden.contains(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public void showRow(int position) {
        // The position indexes all rows, hidden ones included, not the visible list. The listener
        // is only told when the row really was hidden; showing a visible row or using a position
        // outside 0..size-1 does nothing.
        if (position >= 0 && position < m_rows.size() && m_hidden.remove(m_rows.get(position))) {
            notifyChanged();
        }
    }

    public void hideRow(int position) {
        // Hiding an already hidden row leaves the set unchanged, add returns false, and no
        // notification is sent.
        if (position >= 0 && position < m_rows.size() && m_hidden.add(m_rows.get(position))) {
            notifyChanged();
        }
    }

    private void notifyChanged() {
        final Listener listener = m_listener;
        if (listener != null) {
            listener.onRowsChanged(this);
        }
    }
}
