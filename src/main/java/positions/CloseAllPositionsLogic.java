package positions;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.Account;
import control.AppConfig;
import orders.OrderRequest;
import orders.OrderTypeToken;
import portfolio.PortfolioPosition;
import strings.StringUtils;
import utils.Logger;
import zalbevio.PortfolioListenerAdapter;
import zalbevio.PositionEntry;
import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioType;

/**
 * The close-all-positions confirmation: lists the orders that close the current account's
 * positions (one market order a position, opposite side, same size) in the container, and builds
 * the close-all order request from them. The times of the last submit and cancel are kept for the
 * screen's saved state.
 */
public class CloseAllPositionsLogic {

    public static final String ORIGIN = "CloseAllPositions";

    public final CloseAllPositionsCallback callback;
    public final ViewGroup container;
    public String orderTime;
    public String orderCancelTime;
    public ZalbeVio portfolio;

    private final PortfolioListenerAdapter listener = new PortfolioListenerAdapter() {
        @Override
        public void onPortfolio(ZalbeVio source, PortfolioPosition[] positions, int viewportStart, boolean isTeamFolder) {
            showOrders();
        }

        @Override
        public void onPositionChanged(ZalbeVio source, PortfolioPosition position, int pos) {
            showOrders();
        }

        @Override
        public void onPositionRemoved(ZalbeVio source, int pos) {
            showOrders();
        }

        @Override
        public void onPositionAdded(ZalbeVio source, PortfolioPosition position, int pos) {
            showOrders();
        }
    };

    public CloseAllPositionsLogic(CloseAllPositionsCallback callback, ViewGroup container, String orderTime, String orderCancelTime) {
        this.callback = callback;
        this.container = container;
        this.orderTime = orderTime;
        this.orderCancelTime = orderCancelTime;
    }

    public String orderTime() {
        return orderTime;
    }

    public String orderCancelTime() {
        return orderCancelTime;
    }

    /** Follows the account's portfolio while the screen is shown. */
    public void resume() {
        final ZalbeVio p = AppConfig.instance().portfolio(ZalbeVioType.PORTFOLIO);
        portfolio = p;
        p.addListener(listener);
        if (p.m_subscription == null) {
            p.subscribe(null, null);
        }
        showOrders();
    }

    public void pause() {
    }

    public void stop() {
        final ZalbeVio p = portfolio;
        if (p != null) {
            p.removeListener(listener);
        }
    }

    /** The open positions of the portfolio (rows with data and a non-zero position). */
    public List<PortfolioPosition> positions() {
        final List<PortfolioPosition> result = new ArrayList<>();
        final ZalbeVio p = portfolio != null ? portfolio : AppConfig.instance().getActivePortfolio(ZalbeVioType.PORTFOLIO);
        if (p == null || p.m_storage == null) {
            return result;
        }
        for (Iterator it = p.getPositions().iterator(); it.hasNext();) {
            final PortfolioPosition position = ((PositionEntry) it.next()).getPosition();
            if (position != null && quantity(position) != 0) {
                result.add(position);
            }
        }
        return result;
    }

    private static double quantity(PortfolioPosition position) {
        try {
            return Double.parseDouble(StringUtils.notNull(position.quantity()).replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The order that closes the position: opposite side, the position's size, at market. */
    public static OrderRequest closingOrder(String account, PortfolioPosition position) {
        final double qty = quantity(position);
        final char side = qty > 0 ? 'S' : 'B';
        return OrderRequest.create(account, position.getConidEx(), Math.abs(qty), position.getSecType(), null, null,
                OrderTypeToken.MARKET, side, Double.MAX_VALUE, Double.MAX_VALUE, null, null, "DAY", null, null, null,
                Boolean.FALSE, false);
    }

    /**
     * The close-all request of the current account: one attached closing order a position; null
     * when there is no account or no open position.
     */
    public OrderRequest createOrderRequest() {
        final Account account = AppConfig.instance().account();
        final List<PortfolioPosition> positions = positions();
        if (account == null || positions.isEmpty()) {
            Logger.warning("CloseAllPositionsLogic.createOrderRequest: nothing to close, account=" + account);
            return null;
        }
        final OrderRequest request = new OrderRequest(account.getAccountId(), null, (char) 0, null, null, null,
                Double.MAX_VALUE, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, false);
        request.setOrigin(ORIGIN);
        for (PortfolioPosition position : positions) {
            request.addAttachedOrder(closingOrder(account.getAccountId(), position));
        }
        orderTime = String.valueOf(System.currentTimeMillis());
        return request;
    }

    /** One line an order: side, size and symbol. */
    public void showOrders() {
        if (container == null) {
            return;
        }
        final List<PortfolioPosition> positions = positions();
        container.post(() -> {
            container.removeAllViews();
            for (PortfolioPosition position : positions) {
                final double qty = quantity(position);
                final TextView line = new TextView(container.getContext());
                line.setText((qty > 0 ? "SELL " : "BUY ") + StringUtils.notNull(position.quantity()).replace("-", "") + " "
                        + StringUtils.notNull(position.getSymbol()));
                container.addView(line);
            }
        });
    }
}
