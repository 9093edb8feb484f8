package zenralio.activity.trades;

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

import app.resources.AndroidResources;

import tables.ListFilter;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The classic trades page of the orders and trades screen: the session's trades, newest first,
 * one row each with the symbol, the side (ActionColumn's label), the quantity (QuantityColumn),
 * the price and the time. A tap opens the trade's details.
 */
public class TradesFragment extends BaseTradesFragment<TradesSubscription> {
    private RecyclerView m_list;
    private TextView m_empty;
    private final TradesListAdapter m_adapter = new TradesListAdapter();
    private final QuantityColumn m_quantityColumn = new QuantityColumn();
    private final ActionColumn m_actionColumn = new ActionColumn();

    @Override
    public String loggerName() {
        return "TradesFragment";
    }

    @Override
    public TradesSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        final Bundle args = getArguments();
        return new TradesSubscription(args != null ? args.getString("zenralio.activity.conidExchange") : null, subscriptionKey);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trades_fragment, container, false);
        m_list = view.findViewById(R.id.trades_list);
        m_list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        m_list.setAdapter(m_adapter);
        m_empty = view.findViewById(R.id.trades_empty);
        m_empty.setText(AndroidResources.getString(R.string.NO_TRADES));
        getOrCreateSubscription();
        return view;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        dataSetChanged(getOrCreateSubscription().trades());
    }

    /** Shows the trades. */
    public void dataSetChanged(List<TradeRow> trades) {
        m_adapter.setRows(trades);
        if (m_empty != null) {
            m_empty.setVisibility(trades.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshUponResumeIfNeeded() {
    }

    @Override
    public void filterChanged() {
        dataSetChanged(getOrCreateSubscription().trades());
    }

    @Override
    public void onEnterParameterizedQueryContractSearch() {
    }

    @Override
    public void onExitFromParameterizedQueryContractSearch() {
    }

    @Override
    public void resetFilter() {
        filter((ListFilter) null, false);
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private class TradesListAdapter extends RecyclerView.Adapter<TradeHolder> {
        private final List<TradeRow> m_rows = new ArrayList<>();

        void setRows(List<TradeRow> rows) {
            m_rows.clear();
            m_rows.addAll(rows);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TradeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TradeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TradeHolder holder, int position) {
            holder.bind(m_rows.get(position));
        }

        @Override
        public int getItemCount() {
            return m_rows.size();
        }
    }

    private class TradeHolder extends RecyclerView.ViewHolder {
        private final TextView m_symbol;
        private final TextView m_side;
        private final ActionCell m_sideCell;
        private final TextView m_quantity;
        private final TextView m_price;
        private final TextView m_time;

        TradeHolder(View view) {
            super(view);
            m_symbol = view.findViewById(R.id.trade_symbol);
            m_side = view.findViewById(R.id.trade_side);
            m_sideCell = (ActionCell) m_actionColumn.createViewHolder(m_side);
            m_quantity = view.findViewById(R.id.trade_quantity);
            m_price = view.findViewById(R.id.trade_price);
            m_time = view.findViewById(R.id.trade_time);
        }

        void bind(final TradeRow row) {
            m_symbol.setText(text(row.getSymbol()));
            m_sideCell.bind(row);
            m_quantity.setText(text(m_quantityColumn.cellText(row)));
            m_price.setText(row.getTradeInfo() != null ? text(row.getTradeInfo().getPrice()) : "");
            m_time.setText(row.getTradeInfo() != null ? formatTime(row.getTradeInfo().getTradeTime()) : "");
            itemView.setOnClickListener(v -> openTradeDetails(row));
        }
    }

    /** The trade time (milliseconds since the epoch) as date and time; the text as it is otherwise. */
    static String formatTime(String millis) {
        try {
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT)
                    .format(new java.util.Date(Long.parseLong(millis)));
        } catch (NumberFormatException | NullPointerException e) {
            return text(millis);
        }
    }
}
