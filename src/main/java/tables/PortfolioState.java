package tables;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;

import marketdata.IntFlags;

import orders.LiveOrderStatusFilterFlagType;
import orders.OrderStatus2;

import ordertable.LiveOrdersTable;
import ordertable.OrderRow;

import rows.EditableRow;

/**
 * The row model of a live orders table: which orders it shows (the statuses the user's filter
 * keeps, the table's status filter, one contract or all) and the rows it hands to the table.
 * Subclasses add rows of their own around the order rows (addRows) and take them out again before
 * the rows are replaced (removeRows).
 */
public class PortfolioState {
    private final LiveOrdersTable m_table;
    private final Object m_listener;
    private final ConidEx m_conidEx;
    private final List<Integer> m_column2Ids;
    private final List<Integer> m_columnIds;
    private final int m_activeStatusFlags;
    private final int m_sortOrder;
    private final IntFlags m_statusFilter;
    private final boolean m_online;
    private final LiveOrderStatusFilterFlagType m_filterType;
    private final boolean m_singleContract;
    private final Object m_searchText;

    public PortfolioState(LiveOrdersTable table, Object listener, ConidEx conidEx, List<Integer> column2Ids,
                          List<Integer> columnIds, int activeStatusFlags, int sortOrder, IntFlags statusFilter,
                          boolean online, LiveOrderStatusFilterFlagType filterType, boolean singleContract, Object searchText) {
        m_table = table;
        m_listener = listener;
        m_conidEx = conidEx;
        m_column2Ids = column2Ids != null ? new ArrayList<>(column2Ids) : new ArrayList<>();
        m_columnIds = columnIds != null ? new ArrayList<>(columnIds) : new ArrayList<>();
        m_activeStatusFlags = activeStatusFlags;
        m_sortOrder = sortOrder;
        m_statusFilter = statusFilter;
        m_online = online;
        m_filterType = filterType;
        m_singleContract = singleContract;
        m_searchText = searchText;
    }

    /**
     * True when the model shows the order: its status is kept by the user's filter (none keeps
     * all) and by the table's status filter (none keeps all).
     */
    public boolean accepts(OrderRow row) {
        final int status = OrderStatus2.fromText(row.getOrder() != null ? row.getOrder().getStatus() : null);
        final IntFlags kept = m_filterType != null ? m_filterType.flagsHolder() : null;
        if (kept != null && !kept.values.contains(status)) {
            return false;
        }
        return m_statusFilter == null || m_statusFilter.values.isEmpty() || m_statusFilter.values.contains(status);
    }

    /** Hands the rows to the table; the list is the table's new row list. */
    public void addRows(List<EditableRow> activeRows, boolean isResetColumn) {
        m_table.setModelRows(activeRows);
    }

    /** Takes the model's own rows out of the list before the rows are replaced. */
    public void removeRows(List<EditableRow> modelRows) {
    }

    /** True while the model takes live updates of the orders. */
    public boolean isOnline() {
        return m_online;
    }

    public ConidEx getConidEx() {
        return m_conidEx;
    }

    public boolean isSingleContract() {
        return m_singleContract;
    }

    public List<Integer> getColumn2Ids() {
        return m_column2Ids;
    }

    public List<Integer> getColumnIds() {
        return m_columnIds;
    }

    public int getActiveStatusFlags() {
        return m_activeStatusFlags;
    }

    public int getSortOrder() {
        return m_sortOrder;
    }

    public Object getListener() {
        return m_listener;
    }

    public Object getSearchText() {
        return m_searchText;
    }
}
