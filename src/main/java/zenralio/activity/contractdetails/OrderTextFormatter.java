package zenralio.activity.contractdetails;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;

import g.ITableRow;

import liveorders.LiveOrdersTable;

import marketdata.IntFlags;

import orders.OrderEntry;
import orders.OrderStatus2;

/**
 * Rows of the live orders table on a contract's details: the orders of the table whose status
 * the filter keeps (every order while no filter is set).
 */
public class OrderTextFormatter implements ITableRow {

    private final List<OrderEntry> m_rows = new ArrayList<>();
    private IntFlags m_filter;

    public OrderTextFormatter(LiveOrdersTable table, Object listener, ConidEx conid, List columns, List flags,
                              int txSize, int displayMode, String source, ContractDetailsData data) {
    }

    @Override
    public void setFilter(IntFlags statusFilter) {
        m_filter = statusFilter;
    }

    @Override
    public void update(List rows) {
        m_rows.clear();
        for (Object row : rows) {
            if (row instanceof OrderEntry && (m_filter == null
                    || m_filter.values.contains(OrderStatus2.fromText(((OrderEntry) row).getOrderStatus())))) {
                m_rows.add((OrderEntry) row);
            }
        }
    }
}
