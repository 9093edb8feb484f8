package alrafen;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.contracts2.ConidEx;

import book.BookTraderRow;

import control.AppConfig;
import control.AppLocale;
import control.ParsedPrice;
import control.Record;

import orders.OrderRulesParcelable;
import orders.OrderRulesResponse;

import strings.StringUtils;

import zenralio.activity.alrafen.AlraFenModifyOrderActivity;
import zenralio.activity.alrafen.AlraFenOrderEntryActivity;
import zenralio.app.R;
import zenralio.shared.activity.alrafen.AlraFenBidAskCell;
import zenralio.shared.activity.alrafen.AlraFenController;
import zenralio.shared.activity.alrafen.PlatformRegistry;
import zenralio.shared.ui.component.CenterScrollView;

/**
 * The price ladder (book trader) of a contract: one row per price, one increment of the order
 * rules apart, from the highest offer down to the lowest bid, with the size bid and offered at
 * each price. A tap on a row's bid cell opens the order entry to buy at that price, a tap on its
 * ask cell to sell. A row's price cell shows the user's working order at that price; a tap on it
 * opens the order's modify screen. Further taps are ignored while such a screen is being opened.
 */
public class BookLogic implements AlraFenController.Listener {

    /** The side of the book that recenter centres: its best bid or its best offer. */
    public static final int BID = 0;
    public static final int ASK = 1;
    /** The ladder shows at most this many prices. */
    public static final int MAX_ROWS = 100;

    private final TradeActivityHost m_host;
    private final PlatformRegistry m_registry;
    private final LayoutInflater m_inflater;
    private final TextView m_status;
    private final CenterScrollView m_list;
    private int m_bestBidRow = -1;
    private int m_bestAskRow = -1;
    private boolean m_shown;

    public BookLogic(TradeActivityHost host, View view, LayoutInflater inflater, PlatformRegistry registry) {
        m_host = host;
        m_registry = registry;
        m_inflater = inflater;
        m_status = view.findViewById(R.id.book_status);
        m_list = view.findViewById(R.id.book_levels);
        m_status.setText(R.string.book_loading);
    }

    /**
     * The ladder is shown: it follows the book again, and a tap may open a screen again. Shown
     * again (back from an order screen), it asks for the book again, with the orders placed since.
     */
    public void start() {
        m_registry.getCallback().clearPending();
        m_registry.getController().setListener(this);
        if (m_shown) {
            m_registry.getController().refresh();
        }
        m_shown = true;
        onBookChanged();
    }

    public void stop() {
        m_registry.getController().setListener(null);
    }

    /** Centres the best bid (BID) or best offer (ASK) row. */
    public void recenter(int side) {
        m_list.setCenterRow(side == ASK ? m_bestAskRow : m_bestBidRow);
    }

    @Override
    public void onBookChanged() {
        AlraFenController controller = m_registry.getController();
        OrderRulesResponse rules = controller.getRulesSource().getRules();
        List<AlraFenController.Level> bids = controller.getBids();
        List<AlraFenController.Level> asks = controller.getAsks();
        m_list.removeAllViews();
        if (controller.getError() != null) {
            m_status.setText(controller.getError());
            Activity activity = m_host.getActivity();
            if (m_host.closeScreenWhenError() && activity != null) {
                activity.finish();
            }
            return;
        }
        if (rules == null) {
            m_status.setText(R.string.book_loading);
            return;
        }
        if (bids.isEmpty() && asks.isEmpty()) {
            m_status.setText(R.string.book_empty);
            return;
        }
        AppLocale format = rules.getPriceRules();
        double top = Math.max(bids.isEmpty() ? 0 : bids.get(0).price, asks.isEmpty() ? 0 : asks.get(asks.size() - 1).price);
        double bottom = Math.min(bids.isEmpty() ? top : bids.get(bids.size() - 1).price, asks.isEmpty() ? top : asks.get(0).price);
        ParsedPrice step = format.toValue(rules.getPriceIncrement(format.format(bottom)));
        double increment = step != null ? step.value() : 0;
        if (!(increment > 0)) {
            m_status.setText(R.string.book_no_increment);
            return;
        }
        m_status.setText(null);
        LinearLayout rows = new LinearLayout(m_list.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        m_bestBidRow = -1;
        m_bestAskRow = -1;
        for (int i = 0; i < MAX_ROWS; i++) {
            double price = top - i * increment;
            if (price < bottom - increment / 2) {
                break;
            }
            String text = format.format(price);
            View row = m_inflater.inflate(R.layout.alrafen_book_row, rows, false);
            bindPrice(row.findViewById(R.id.book_price), text, orderAt(controller.getOrders(), price, increment));
            long bid = sizeAt(bids, price, increment);
            long ask = sizeAt(asks, price, increment);
            bindCell(row.findViewById(R.id.book_bid), bid, text, 'B');
            bindCell(row.findViewById(R.id.book_ask), ask, text, 'S');
            if (bid > 0 && m_bestBidRow < 0) {
                m_bestBidRow = i;
            }
            if (ask > 0) {
                m_bestAskRow = i;
            }
            rows.addView(row);
        }
        m_list.addView(rows);
        recenter(BID);
    }

    private void bindCell(View cell, long size, String price, char side) {
        ((AlraFenBidAskCell) cell).setSizeInfo(new BookTraderRow.SizeInfo(size > 0 ? String.valueOf(size) : "", null));
        cell.setOnClickListener(v -> openOrderEntry(side, price));
    }

    /** The price cell: the price, and the user's working order there (side and size), which a tap opens to modify. */
    private void bindPrice(TextView cell, String price, AlraFenController.WorkingOrder order) {
        if (order == null) {
            cell.setText(price);
            return;
        }
        cell.setText(price + " (" + order.side + " " + OrderRulesResponse.formatNumber(order.size) + ")");
        cell.setOnClickListener(v -> openModify(order, price));
    }

    private static AlraFenController.WorkingOrder orderAt(List<AlraFenController.WorkingOrder> orders, double price, double increment) {
        for (AlraFenController.WorkingOrder order : orders) {
            if (Math.abs(order.price - price) < increment / 2) {
                return order;
            }
        }
        return null;
    }

    private static long sizeAt(List<AlraFenController.Level> levels, double price, double increment) {
        for (AlraFenController.Level level : levels) {
            if (Math.abs(level.price - price) < increment / 2) {
                return level.size;
            }
        }
        return 0;
    }

    /** Opens the modify screen of the working order, its new price picked from its price on. */
    private void openModify(AlraFenController.WorkingOrder order, String price) {
        OrderRulesParcelable rules = m_registry.getController().getRulesSource().toParcelable();
        Activity activity = m_host.getActivity();
        if (rules == null || activity == null || !m_registry.getHolder().startPending(System.currentTimeMillis())) {
            return;
        }
        Intent intent = new Intent(activity, AlraFenModifyOrderActivity.class)
                .putExtra("zenralio.activity.conidExchange", m_registry.getController().getConidExch())
                .putExtra("zenralio.act.order.orderId", order.id)
                .putExtra("zenralio.activity.alrafen.basePrice", price)
                .putExtra("zenralio.activity.alrafen.newPrice", price)
                .putExtra("zenralio.act.contractdetails.orderSide", order.side)
                .putExtra("zenralio.act.order.orderRules", rules);
        m_host.startActivityRWMode(intent);
    }

    /** Opens the order entry of the contract at the price, for the side; ignored while an earlier one is opening. */
    private void openOrderEntry(char side, String price) {
        AlraFenController controller = m_registry.getController();
        OrderRulesParcelable rules = controller.getRulesSource().toParcelable();
        Activity activity = m_host.getActivity();
        if (rules == null || activity == null || !m_registry.getHolder().startPending(System.currentTimeMillis())) {
            return;
        }
        String conidExch = controller.getConidExch();
        Record record = AppConfig.instance().getRecord(conidExch);
        Intent hostIntent = m_host.getIntent();
        String secType = record.getSecType();
        if (StringUtils.isEmpty(secType) && hostIntent != null) {
            secType = hostIntent.getStringExtra("zenralio.activity.secType");
        }
        String exchange = ConidEx.parseExchange(conidExch);
        Intent intent = new Intent(activity, AlraFenOrderEntryActivity.class)
                .putExtra("zenralio.activity.conidExchange", conidExch)
                .putExtra("zenralio.activity.secType", secType)
                .putExtra("zenralio.activity.alrafen.basePrice", price)
                .putExtra("zenralio.activity.alrafen.toolId", StringUtils.isEmpty(exchange) ? record.getExchange() : exchange)
                .putExtra("zenralio.act.contractdetails.orderSide", side)
                .putExtra("zenralio.act.order.orderRules", rules);
        m_host.startActivityRWMode(intent);
    }
}
