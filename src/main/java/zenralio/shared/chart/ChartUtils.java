package zenralio.shared.chart;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brarovia.FieldTags;

import control.AppConfig;
import control.Record;

import messages.MessageType;

import orders.OrderTypeToken;

import utils.Logger;

/**
 * The data of one chart: the bars of the contract's price history for the chosen period (as the
 * server sends them), their price range, the trader lines drawn over them and the chart's view
 * state (frozen, price-select mode). The last price of the record moves the last bar.
 */
public class ChartUtils implements ChartModel {

    /** How long the price probabilities of the exit strategy chart are waited for, in ms. */
    public static final long PROBABILITY_TIMEOUT = 10_000L;
    /** The period a chart shows until the user picks another. */
    public static final String DEFAULT_PERIOD = "1D";
    /** The periods the chart offers. */
    public static final String[] PERIODS = {"1D", "5D", "1M", "1Y"};

    /** The message type of the price history request and of its answer. */
    public static final String HISTORY_REQUEST_TYPE = "CH";

    private static final String STATE_PERIOD = "chart.period";
    private static final String STATE_PRICE_SELECT = "chart.priceSelect";

    /** One bar of the price history: its start time (epoch seconds) and its prices. */
    public static final class Bar {
        public final long time;
        public final double open;
        public final double high;
        public final double low;
        public final double close;

        public Bar(long time, double open, double high, double low, double close) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
        }

        Bar withClose(double price) {
            return new Bar(time, open, Math.max(high, price), Math.min(low, price), price);
        }
    }

    private final ChartView.Mode m_mode;
    private final boolean m_fullScreen;
    private final List<Bar> m_bars = new ArrayList<>();
    private final List<ChartTraderLine> m_traderLines = new ArrayList<>();
    private String m_period = DEFAULT_PERIOD;
    private boolean m_frozen;
    private boolean m_priceSelectMode;
    private boolean m_needsResize;
    private String m_error;

    public ChartUtils(ChartView.Mode mode, boolean fullScreen) {
        m_mode = mode;
        m_fullScreen = fullScreen;
    }

    public static boolean isLoggingEnabled() {
        return AppConfig.isDebugLogEnabled();
    }

    public static boolean isDebugLogEnabled() {
        return AppConfig.isDebugLogEnabled();
    }

    /** The order types whose price the chart shows as a trader line. */
    public static boolean isSupportedOrderType(OrderTypeToken token) {
        return token == OrderTypeToken.LIMIT || token == OrderTypeToken.STOP || token == OrderTypeToken.STOP_LIMIT;
    }

    /** Live orders are drawn for contracts that can be traded. */
    public static boolean supportsLiveOrders(Record record) {
        return record != null && !Boolean.FALSE.equals(record.getTradableFlag());
    }

    /**
     * The request for the price history of a contract (its conidex) over a period; the answer's
     * DATA is the history as setHistory reads it.
     */
    public static MessageType historyRequest(String conidEx, String period) {
        return new MessageType(HISTORY_REQUEST_TYPE).put(FieldTags.CONIDEX, conidEx).put(FieldTags.CHART_PERIODS, period);
    }

    public ChartView.Mode mode() {
        return m_mode;
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    public synchronized String period() {
        return m_period;
    }

    /** Another period: its history must be asked again (true when it changed). */
    public synchronized boolean setPeriod(String period) {
        if (period == null || period.equals(m_period)) {
            return false;
        }
        m_period = period;
        m_bars.clear();
        return true;
    }

    /** Forgets the bars (a new history is asked when the chart subscribes again). */
    public synchronized void reset() {
        m_bars.clear();
        m_error = null;
        m_needsResize = false;
    }

    /** A frozen chart keeps its bars as they are (last price changes are not applied). */
    public synchronized void setFrozen(boolean frozen) {
        m_frozen = frozen;
    }

    public synchronized boolean isFrozen() {
        return m_frozen;
    }

    /** The chart is shown again: it follows the last price again. */
    public void resume() {
        setFrozen(false);
    }

    public synchronized void setPriceSelectMode(boolean priceSelectMode) {
        m_priceSelectMode = priceSelectMode;
    }

    public synchronized boolean isPriceSelectMode() {
        return m_priceSelectMode;
    }

    /**
     * Takes the price history of a reply: {"period": "1D", "bars": [[time, open, high, low, close], ...]}.
     * Returns the number of bars taken.
     */
    public synchronized int setHistory(JSONObject history) throws JSONException {
        JSONArray bars = history.getJSONArray("bars");
        List<Bar> parsed = new ArrayList<>(bars.length());
        for (int i = 0; i < bars.length(); i++) {
            JSONArray b = bars.getJSONArray(i);
            parsed.add(new Bar(b.getLong(0), b.getDouble(1), b.getDouble(2), b.getDouble(3), b.getDouble(4)));
        }
        m_needsResize = m_bars.isEmpty() != parsed.isEmpty();
        m_bars.clear();
        m_bars.addAll(parsed);
        m_error = null;
        if (isLoggingEnabled()) {
            Logger.debug("ChartUtils.setHistory " + m_period + ": " + parsed.size() + " bars");
        }
        return parsed.size();
    }

    public synchronized void setError(String error) {
        m_error = error;
    }

    public synchronized String error() {
        return m_error;
    }

    /** The record's last price moves the close of the last bar; false when nothing changed. */
    public synchronized boolean updateLastPrice(Double last) {
        if (last == null || m_frozen || m_bars.isEmpty()) {
            return false;
        }
        int i = m_bars.size() - 1;
        Bar bar = m_bars.get(i);
        if (bar.close == last) {
            return false;
        }
        m_bars.set(i, bar.withClose(last));
        return true;
    }

    @Override
    public synchronized List<Bar> bars() {
        return Collections.unmodifiableList(new ArrayList<>(m_bars));
    }

    public synchronized Double lastPrice() {
        return m_bars.isEmpty() ? null : m_bars.get(m_bars.size() - 1).close;
    }

    @Override
    public synchronized double minPrice() {
        double min = Double.NaN;
        for (Bar b : m_bars) {
            min = Double.isNaN(min) ? b.low : Math.min(min, b.low);
        }
        for (ChartTraderLine line : m_traderLines) {
            min = Double.isNaN(min) ? line.price() : Math.min(min, line.price());
        }
        return min;
    }

    @Override
    public synchronized double maxPrice() {
        double max = Double.NaN;
        for (Bar b : m_bars) {
            max = Double.isNaN(max) ? b.high : Math.max(max, b.high);
        }
        for (ChartTraderLine line : m_traderLines) {
            max = Double.isNaN(max) ? line.price() : Math.max(max, line.price());
        }
        return max;
    }

    @Override
    public synchronized List<ChartTraderLine> traderLines() {
        return Collections.unmodifiableList(new ArrayList<>(m_traderLines));
    }

    public synchronized void setTraderLines(List<ChartTraderLine> lines) {
        m_traderLines.clear();
        if (lines != null) {
            m_traderLines.addAll(lines);
        }
    }

    /** True once after the data changed the chart's height needs. */
    @Override
    public synchronized boolean needsResize() {
        boolean result = m_needsResize;
        m_needsResize = false;
        return result;
    }

    public synchronized void saveState(Bundle out) {
        if (out != null) {
            out.putString(STATE_PERIOD, m_period);
            out.putBoolean(STATE_PRICE_SELECT, m_priceSelectMode);
        }
    }

    public synchronized void restoreState(Bundle in) {
        if (in != null) {
            setPeriod(in.getString(STATE_PERIOD, m_period));
            m_priceSelectMode = in.getBoolean(STATE_PRICE_SELECT, m_priceSelectMode);
        }
    }

    // The exit strategy's chart (ExitStrategySubscription): the parent order and its bracket lines.
    private orders.OrderRulesResponse m_orderRules;
    private orders.OrderStatusRecord m_mainOrder;
    private final List<ChartTraderLine> m_bracketLines = new ArrayList<>();
    private boolean m_probabilityUpdate;

    /** The rules whose price format the lines' prices are read with. */
    public synchronized void setOrderRules(orders.OrderRulesResponse rules) {
        m_orderRules = rules;
    }

    /** The bracket lines: one per enabled bracket with a price; changed lines count as a probability update. */
    public synchronized void setAttachedOrders(List<zenralio.shared.activity.orders.AttachOrderHolder> brackets,
                                               zenralio.shared.activity.orders.ClientServices parent) {
        List<ChartTraderLine> lines = new ArrayList<>();
        for (zenralio.shared.activity.orders.AttachOrderHolder bracket : brackets) {
            Double price = parsePrice(bracket.getOrderId());
            if (price != null && bracket.getOrder() != null) {
                lines.add(new ChartTraderLine(price, bracket.getOrder(), null,
                        control.PositionEventType.fromCode(parent.side()).getOppositeSide()));
            }
        }
        if (!lines.toString().equals(m_bracketLines.toString())) {
            m_bracketLines.clear();
            m_bracketLines.addAll(lines);
            m_probabilityUpdate = true;
        }
        showLines();
    }

    /** The parent order, shown as a line at its price. */
    public synchronized void setMainOrder(orders.OrderStatusRecord mainOrder) {
        m_mainOrder = mainOrder;
        showLines();
    }

    /** True once after the bracket lines changed (their probabilities are asked for again). */
    public synchronized boolean hasProbabilityUpdate() {
        boolean result = m_probabilityUpdate;
        m_probabilityUpdate = false;
        return result;
    }

    private Double parsePrice(String text) {
        return m_orderRules == null ? null : m_orderRules.getLocale().toDoubleOrNull(text);
    }

    private void showLines() {
        List<ChartTraderLine> lines = new ArrayList<>(m_bracketLines);
        Double mainPrice = m_mainOrder == null ? null : parsePrice(m_mainOrder.getCurrentPrice());
        if (mainPrice != null) {
            lines.add(new ChartTraderLine(mainPrice, null, null, control.PositionEventType.fromCode(m_mainOrder.side())));
        }
        setTraderLines(lines);
    }
}
