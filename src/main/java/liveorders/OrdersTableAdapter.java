package liveorders;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import app.brarovia.FieldTags;
import orders.OrderEntry;
import portfolio.PortfolioState;
import sorting.OrderComparator;
import sorting.SortingModel;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.orders.OrderHelpers;
import zenralio.shared.ui.table.BaseTableAdapter;
import zenralio.shared.ui.table.TableConfigs;
import zenralio.shared.ui.table.TableContext;

/**
 * Shows the orders of a live orders table as rows of the row layout: the orders the row filter
 * keeps (all without one), in the default order (most recent first) or in the order of the
 * adapter's sorting (applySorting).
 */
public class OrdersTableAdapter extends BaseTableAdapter<PortfolioOrder> {

    /** The sorting of an orders table: its comparator and the order fields the comparator reads. */
    public static class SortingState extends SortingModel {
        public final OrdersTableAdapter adapter;

        public SortingState(Context context, OrdersTableAdapter adapter) {
            super(context);
            this.adapter = adapter;
        }

        public OrderComparator createComparator() {
            return new OrderComparator();
        }

        /** The field tags (keys) the rows need for the sort: the order id by default. */
        public Set<Object> requiredTags() {
            final Set<Object> tags = new HashSet<>();
            tags.add(FieldTags.ORDER_ID.key());
            return tags;
        }
    }

    private final LiveOrdersTable m_table;
    private final int m_rowLayoutId;
    private SortingModel m_sortingModel;
    private Predicate<PortfolioOrder> m_rowFilter;
    private List m_sortedRows = new ArrayList();

    public OrdersTableAdapter(BaseActivityCallbacks ctx, LiveOrdersTable model, int rowLayoutId, TableConfigs config) {
        super(new TableContext.ActivityContext(ctx.getActivity()), model, 0, 0, 0, null);
        m_table = model;
        m_rowLayoutId = rowLayoutId;
    }

    /** Sets up the sorting and shows the table's orders. */
    public void initialize() {
        m_sortingModel = createSortingModel(getTableContext().activity());
        refreshRows();
    }

    /** Sorts and shows the orders again (after the sort changed). */
    public void invalidateCache() {
        refreshRows();
    }

    public SortingModel createSortingModel(Context context) {
        return new SortingState(context, this);
    }

    public SortingModel getSortingModel() {
        return m_sortingModel;
    }

    /** @return true to show the rows in the default order rather than by applySorting. */
    public boolean isDefaultSortEnabled() {
        return true;
    }

    /** Puts the rows in the order of the adapter's sorting. */
    public void applySorting() {
        m_sortedRows = OrderHelpers.sortRows(getRows(), (SortingState) m_sortingModel);
    }

    public List getSortedRows() {
        return m_sortedRows;
    }

    public void setSortedRows(List rows) {
        m_sortedRows = rows != null ? rows : new ArrayList();
    }

    /** Keeps only the rows the filter accepts (all for null), from the next refresh on. */
    public void setRowFilter(Predicate<PortfolioOrder> filter) {
        m_rowFilter = filter;
    }

    /** @return the rows the filter kept at the last refresh; null when it kept none. */
    public List<PortfolioOrder> filteredRows() {
        final List<PortfolioOrder> rows = getRows();
        return rows.isEmpty() ? null : rows;
    }

    /**
     * Takes the table's orders (each with the symbols of its attached orders), keeps those the
     * filter accepts and sorts them. @return true when the shown rows changed.
     */
    @SuppressWarnings("unchecked")
    public boolean refreshRows() {
        final Map orders = ((PortfolioState) m_table.getState()).getOrders().asMap();
        final List<PortfolioOrder> all = new ArrayList<>();
        for (Object order : orders.values()) {
            all.add(new PortfolioOrder((OrderEntry) order));
        }
        for (PortfolioOrder parent : all) {
            final List<String> children = new ArrayList<>();
            for (PortfolioOrder child : all) {
                if (parent.orderId() != null && parent.orderId().equals(child.getParentOrderId())) {
                    children.add(child.getSymbol());
                }
            }
            parent.setChildOrders(children.isEmpty() ? null : children);
        }
        final List rows = getRows();
        rows.clear();
        for (PortfolioOrder order : all) {
            if (m_rowFilter == null || m_rowFilter.test(order)) {
                rows.add(order);
            }
        }
        final List before = new ArrayList(m_sortedRows);
        if (isDefaultSortEnabled() || m_sortingModel == null) {
            final List sorted = new ArrayList(rows);
            sorted.sort(new OrderComparator());
            m_sortedRows = sorted;
        } else {
            applySorting();
        }
        notifyDataSetChanged();
        return !before.equals(m_sortedRows);
    }

    @Override
    public int getItemCount() {
        return m_sortedRows.size();
    }

    @Override
    public rows.EditableRow getRowAt(int position) {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < m_sortedRows.size() ? m_sortedRows.get(position) : null;
    }

    @Override
    public int getFixedRowLayout() {
        return m_rowLayoutId;
    }
}
