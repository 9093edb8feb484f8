/*
 * Shows the live orders table of a LiveOrdersSubscription as a RecyclerView of order rows, with an
 * empty-state text when no rows remain. The subscription is created from the optional contract
 * argument and calls bindTable and unbindTable. While the page is bound, this fragment is the
 * table's listener, and each onRowsChanged copies the visible order rows into the adapter and
 * redraws it. The column objects that format each row's cells are held once by the fragment and
 * shared by every holder. A tap on a row opens the order edit screen for that order.
 */
package zenralio.activity.liveorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;
import app.orders.ui2.FillPriceColumn;
import app.orders.ui2.LiveOrdersSubscription;
import app.orders.ui2.OrderTypeColumn;
import app.resources.AndroidResources;

import ordertable.LiveOrdersTable;
import ordertable.OrderRow;

import orders.OrderEntry;

import rows.EditableRow;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.orderstrades.OrdersTradesUtils;

/**
 * The orders page of the orders and trades screen: the live orders of the current account (of
 * the contract of the "conidExchange" argument, when given), one row each with the contract
 * (ContractDetailsColumn: its description, indented for an attached order), side and size, order
 * type, fill price and status. A tap on an order opens its contract.
 */
public class OrdersFragment extends BaseFragment<LiveOrdersSubscription> implements LiveOrdersTable.Listener {
    private RecyclerView m_list;
    private TextView m_empty;
    private final OrdersAdapter m_adapter = new OrdersAdapter();
    private final OrderTypeColumn m_typeColumn = new OrderTypeColumn();
    private final FillPriceColumn m_fillPriceColumn = new FillPriceColumn();
    private final app.orders.ui2.ContractDetailsColumn m_contractColumn = new app.orders.ui2.ContractDetailsColumn();

    @Override
    public String loggerName() {
        return "OrdersFragment";
    }

    @Override
    public LiveOrdersSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        final Bundle args = getArguments();
        // Without a conidExchange argument the subscription gets a null contract. With one, the
        // stored string goes straight to ConidEx.
        final ConidEx conidEx = OrdersTradesUtils.hasConidExchange(args)
                ? new ConidEx(args.getString("zenralio.activity.conidExchange")) : null;
        return new LiveOrdersSubscription(conidEx, subscriptionKey);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.live_orders_fragment, container, false);
        m_list = view.findViewById(R.id.live_orders_list);
        m_list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        m_list.setAdapter(m_adapter);
        m_empty = view.findViewById(R.id.live_orders_empty);
        m_empty.setText(AndroidResources.getString(R.string.NO_ORDERS));
        // The subscription is created before the view is returned, after m_list and m_empty are
        // ready, so a bind that comes from it can fill them.
        getOrCreateSubscription();
        return view;
    }

    /** Called by the subscription when the page is bound: shows the table's rows and follows them. */
    public void bindTable() {
        final LiveOrdersTable table = getOrCreateSubscription().getTableModel();
        // The listener is registered first and the rows are drawn once, so the page shows the
        // current rows at once and then every later change.
        table.setListener(this);
        onRowsChanged(table);
    }

    /** Called by the subscription when the page is unbound. */
    public void unbindTable() {
        // getSubscription is null-checked, so unbinding before any subscription exists does
        // nothing.
        final LiveOrdersSubscription subscription = getSubscription();
        if (subscription != null) {
            subscription.getTableModel().setListener(null);
        }
    }

    @Override
    public void onRowsChanged(LiveOrdersTable table) {
        final List<OrderRow> rows = new ArrayList<>();
        // Only OrderRow entries that have an order are kept, and other visible rows are dropped.
        // Adapter positions therefore differ from table positions.
        for (EditableRow row : table.getVisibleRows()) {
            if (row instanceof OrderRow && ((OrderRow) row).getOrder() != null) {
                rows.add((OrderRow) row);
            }
        }
        m_adapter.setRows(rows);
        // m_empty is null until onCreateViewGuarded runs. Rows that arrive before the view exists
        // update only the adapter.
        if (m_empty != null) {
            m_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns null into an empty string, so a missing quantity, type, price or status leaves its
     * cell blank.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    private class OrdersAdapter extends RecyclerView.Adapter<OrderHolder> {
        private final List<OrderRow> m_rows = new ArrayList<>();

        void setRows(List<OrderRow> rows) {
            // The rows are copied into m_rows, so later changes to the caller's list do not reach
            // the adapter unnoticed.
            m_rows.clear();
            m_rows.addAll(rows);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_order_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
            holder.bind(m_rows.get(position));
        }

        @Override
        public int getItemCount() {
            return m_rows.size();
        }
    }

    private class OrderHolder extends RecyclerView.ViewHolder {
        private final app.orders.ui2.ContractDetailsColumn.ContractDetailsViewHolder m_contract;
        private final TextView m_sideSize;
        private final TextView m_type;
        private final TextView m_fillPrice;
        private final TextView m_status;

        OrderHolder(View view) {
            super(view);
            // The contract cell's holder comes from the shared column object. It is cast to its
            // concrete type to reach bindRow.
            m_contract = (app.orders.ui2.ContractDetailsColumn.ContractDetailsViewHolder)
                    m_contractColumn.createHolder(view.findViewById(R.id.order_symbol));
            m_sideSize = view.findViewById(R.id.order_side_size);
            m_type = view.findViewById(R.id.order_type);
            m_fillPrice = view.findViewById(R.id.order_fill_price);
            m_status = view.findViewById(R.id.order_status);
        }

        void bind(final OrderRow row) {
            // The order is non-null because onRowsChanged keeps only rows that have one.
            final OrderEntry order = row.getOrder();
            // getBindingAdapterPosition is the position in this filtered adapter, not the row's
            // index in the table.
            m_contract.bindRow(getBindingAdapterPosition(), row);
            final Character side = row.getSide();
            // Example: side 'B' with quantity "100" gives "BUY 100", and any other non-null side
            // gives "SELL 100". A null side leaves only "100".
            m_sideSize.setText((side != null && side == 'B' ? "BUY " : side != null ? "SELL " : "") + text(order.getQuantity()));
            m_sideSize.setTextColor(row.getSideColor(itemView.getContext()));
            m_type.setText(text(m_typeColumn.formatCell(row)));
            m_fillPrice.setText(text(m_fillPriceColumn.formatCell(row)));
            m_status.setText(text(order.getStatus()));
            // The listener is set again on each bind, so a recycled row opens the order it now
            // shows.
            itemView.setOnClickListener(v -> startActivity(
                    zenralio.shared.activity.orders.BaseOrderEditFragment.getStartIntent(v.getContext(), order, Boolean.TRUE, null)));
        }
    }
}
