/*
 * Wires the trades table to its subscription and keeps it current. The subscription is made from
 * the fragment's conidExchange argument. onCreateViewGuarded inflates the view and sets the empty
 * text; onViewCreatedGuarded then builds the TradesAdapter, gives it five columns and the
 * subscription as its data model, and hooks row taps. Until that adapter exists, rebuildRows does
 * nothing. Resuming and filter changes both rebuild the rows, and the table's dataSetChanged
 * callback toggles the empty text.
 */
package zenralio.activity.trades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.resources.AndroidResources;

import tables.ListFilter;

import tradedata.OrderMessageDialog;

import trades.TradeSortMethod;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The classic trades page of the orders and trades screen: the session's trades in the trades
 * table (TradesAdapter), in the order the user last picked (TradeSortMethod, newest first by
 * default), one row each with the symbol, the side (ActionColumn), the quantity (QuantityColumn),
 * the price and the time. A tap opens the trade's details.
 */
public class TradesFragment extends BaseTradesFragment<TradesSubscription> {
    private TextView m_empty;
    private TradesAdapter m_adapter;

    @Override
    public String loggerName() {
        return "TradesFragment";
    }

    @Override
    public TradesSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        final Bundle args = getArguments();
        // Without arguments, or without the conidExchange entry, the subscription gets null.
        return new TradesSubscription(args != null ? args.getString("zenralio.activity.conidExchange") : null, subscriptionKey);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trades_fragment, container, false);
        m_empty = view.findViewById(R.id.trades_empty);
        m_empty.setText(AndroidResources.getString(R.string.NO_TRADES));
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws org.json.JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_adapter = new TradesAdapter(this);
        m_adapter.setColumns(java.util.Arrays.asList(new SymbolColumn(), new ActionColumn(), new QuantityColumn(),
                new PriceColumn(), new TimeColumn()));
        // The subscription is created here if it does not exist yet, and it becomes the adapter's
        // data source.
        m_adapter.setDataModel(getOrCreateSubscription());
        m_adapter.tradesList.setOnItemClickListener((parent, row, position, id) -> {
            final Object item = m_adapter.getItem(position);
            // Special rows, such as the empty state and clarification notes, report themselves
            // disabled and are skipped. Only real trade rows open details.
            if (item instanceof TradeRow && !((TradeRow) item).isDisabled()) {
                openTradeDetails((TradeRow) item);
            }
        });
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (m_adapter != null) {
            // The saved sort is reloaded on each resume, before the rows are rebuilt, so the rows
            // come out in that order.
            m_adapter.setSortMethod(TradeSortMethod.Companion.loadSavedMethod());
        }
        rebuildRows();
    }

    /** Shows the subscription's trades again. */
    public void rebuildRows() {
        if (m_adapter != null) {
            m_adapter.rebuildRows();
        }
    }

    /** Told by the table when it shows the trades. */
    public void dataSetChanged(List<OrderMessageDialog> trades) {
        if (m_empty != null) {
            // trades must not be null. An empty list shows the no-trades text instead of the
            // table's content.
            m_empty.setVisibility(trades.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshUponResumeIfNeeded() {
    }

    @Override
    public void filterChanged() {
        rebuildRows();
    }

    @Override
    public void onEnterParameterizedQueryContractSearch() {
    }

    @Override
    public void onExitFromParameterizedQueryContractSearch() {
    }

    @Override
    public void resetFilter() {
        // Clears the filter by applying a null one.
        filter((ListFilter) null, false);
    }

    /**
     * Turns a missing value into an empty cell.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    private static class SymbolColumn extends TradeColumn {
        SymbolColumn() {
            // Symbol cells align to the start; price and time cells align to the end.
            super("t.sym", 3, android.view.Gravity.START, AndroidResources.getString(R.string.TRADE_FILTER_SYMBOL));
        }

        @Override
        public String cellText(TradeRow row) {
            return text(row.getSymbol());
        }
    }

    private static class PriceColumn extends TradeColumn {
        PriceColumn() {
            super("t.px", 2, android.view.Gravity.END, AndroidResources.getString(R.string.PRICE));
        }

        @Override
        public String cellText(TradeRow row) {
            // A row without trade details gets an empty price cell instead of failing.
            return row.getTradeInfo() != null ? text(row.getTradeInfo().getPrice()) : "";
        }
    }

    private static class TimeColumn extends TradeColumn {
        TimeColumn() {
            super("t.tm", 3, android.view.Gravity.END, AndroidResources.getString(R.string.trade_time_column));
        }

        @Override
        public String cellText(TradeRow row) {
            // The same fallback applies to the time; otherwise the raw trade time goes through
            // formatTime.
            return row.getTradeInfo() != null ? formatTime(row.getTradeInfo().getTradeTime()) : "";
        }
    }

    /** The trade time (UTC "yyyyMMdd-HH:mm:ss") as local date and time; other text as it is. */
    static String formatTime(String tradeTime) {
        try {
            // A runtime failure while formatting, such as text in another form, falls back to the
            // raw text, and null becomes empty.
            return utils.DateUtil.formatDateTime(tradeTime, java.util.Calendar.getInstance());
        } catch (RuntimeException e) {
            return text(tradeTime);
        }
    }
}
