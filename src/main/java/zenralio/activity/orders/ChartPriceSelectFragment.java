package zenralio.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.contracts.select.ContractSelectedParcelable;
import control.PositionEventType;
import control.Record;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import zenralio.activity.base.BaseFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.chart.ChartAdapter;
import zenralio.shared.chart.ChartModel;
import zenralio.shared.chart.ChartPaintCallback;
import zenralio.shared.chart.ChartTraderLine;
import zenralio.shared.chart.ChartTraderLinePriceType;
import zenralio.shared.chart.ChartTraderPriceProvider;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartView;
import zenralio.shared.persistent.PersistentFlags;

/**
 * The chart trader pane beside the classic order ticket (R.id.chart_price_select_fragment of the ticket's screen): the
 * contract's chart in price-select mode (ChartPriceSelectSubscription's ChartActivity), on which the order's prices
 * are lines; a line dragged and let go sets that price of the order (the ticket is the price provider). It shares the
 * ticket's ChartPriceSelectSubscription.
 */
public class ChartPriceSelectFragment extends BaseFragment<ChartPriceSelectSubscription> implements ChartActivity.PaintCallbackProvider {

    private ChartTraderPriceProvider m_provider;
    private ChartAdapter m_chartAdapter;
    private final Map<ChartTraderLine, ChartTraderLinePriceType> m_lineTypes = new IdentityHashMap<>();
    private OrderEntryDataHolder m_dataHolder;
    private OrderRulesResponse m_rules;
    private Long m_orderId;
    private Record m_record;
    private boolean m_snapshotMode;
    private String m_drawnLines;

    /** The screen whose prices the chart shows and moves. */
    public void priceSelectProvider(ChartTraderPriceProvider provider) {
        m_provider = provider;
    }

    /** The contract of the ticket's screen (its launch intent names it). */
    private Record contractRecord() {
        Activity activity = getActivityEarly();
        Intent intent = activity != null ? activity.getIntent() : null;
        ContractSelectedParcelable contract = intent != null && intent.getExtras() != null ? ContractSelectedParcelable.fromIntent(intent) : null;
        return contract != null ? contract.toRecord() : null;
    }

    /** The key carries the contract id, whose contract details chart lends its settings. */
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        Record record = contractRecord();
        int contractId = record != null && record.conid() != 0 ? record.conid() : -1;
        return new ChartPriceSelectSubscription.ChartPriceSelectArgs(super.createSubscriptionKey(), contractId);
    }

    @Override
    public ChartPriceSelectSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        Record record = contractRecord();
        return record != null ? new ChartPriceSelectSubscription(record, subscriptionKey) : null;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // made before the ticket adopts it (OrderEditFragment.syncChartPriceSelectSubscription)
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout holder = new FrameLayout(inflater.getContext());
        ChartPriceSelectSubscription subscription = getSubscription();
        if (subscription != null) {
            ChartActivity chart = subscription.getChartSubscription();
            m_chartAdapter = new ChartAdapter(requireActivity(), holder, false, chart, ChartView.Mode.priceSelect, chart.record()) {
                @Override
                public void onTraderLineClick(ChartTraderLine line, MotionEvent event) {
                    onLineTouched(line, event);
                }
            };
            holder.addView(m_chartAdapter.createView());
        }
        return holder;
    }

    @Override
    public void onResumeGuarded() {
        if (m_chartAdapter != null) {
            m_chartAdapter.activate(true);
            m_chartAdapter.subscription().onChartShown();
        }
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        if (m_chartAdapter != null) {
            m_chartAdapter.activate(false);
        }
    }

    @Override
    public void onDestroyViewGuarded() {
        super.onDestroyViewGuarded();
        if (m_chartAdapter != null) {
            m_chartAdapter.destroy();
            m_chartAdapter = null;
        }
    }

    @Override
    public ChartPaintCallback getChartPaintCallback() {
        return m_chartAdapter;
    }

    /** A touch on an order's price line: where it is let go is the new price of that type. */
    private void onLineTouched(ChartTraderLine line, MotionEvent event) {
        ChartView chart = m_chartAdapter != null ? m_chartAdapter.chartView() : null;
        if (chart == null) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && chart.getParent() != null) {
            // the drag is the line's, not the sliding pane's
            chart.getParent().requestDisallowInterceptTouchEvent(true);
        }
        ChartTraderLinePriceType type = m_lineTypes.get(line);
        Double price = event.getActionMasked() == MotionEvent.ACTION_UP ? priceAt(chart, event.getY()) : null;
        if (type != null && price != null && m_provider != null) {
            m_provider.setPrice(type, roundToIncrement(price));
            refreshChart();
        }
    }

    /** The price at a height of the chart (ChartView.priceToY inverted); null without a price range. */
    static Double priceAt(ChartView chart, float y) {
        ChartModel model = chart.model();
        double min = model.minPrice();
        double max = model.maxPrice();
        float yMin = chart.priceToY(min);
        float yMax = chart.priceToY(max);
        if (Double.isNaN(min) || Double.isNaN(max) || yMin == yMax) {
            return null;
        }
        return min + (yMin - y) / (yMin - yMax) * (max - min);
    }

    /** A picked price lands on the rules' price increment (else their precision). */
    private double roundToIncrement(double price) {
        OrderRulesResponse rules = m_rules;
        if (rules == null) {
            return price;
        }
        String increment = rules.getPriceIncrement(price);
        try {
            double tick = increment != null ? Double.parseDouble(increment) : 0;
            if (tick > 0) {
                return java.math.BigDecimal.valueOf(Math.round(price / tick)).multiply(java.math.BigDecimal.valueOf(tick)).doubleValue();
            }
        } catch (NumberFormatException e) {
            // not a number: the precision rounds it
        }
        return rules.roundPrice(price);
    }

    /** The pane fades in as it slides open (alpha 1: fully open). */
    public void applyAlpha(float alpha) {
        View view = getView();
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /** The pane is shown without fading (closed or fully open). */
    public void deleteAlpha() {
        applyAlpha(1f);
    }

    /**
     * The pane was resized (it opened, the keyboard came or went): the chart, laid out with the pane, is drawn at its
     * new size. The ticket calls this from its layout listener, so it asks no layout itself.
     */
    public void updateChartSize() {
        ChartView chart = m_chartAdapter != null ? m_chartAdapter.chartView() : null;
        if (chart != null) {
            chart.invalidate();
        }
    }

    /**
     * The order changed (or the price chart setting did): the pane is shown when the user wants the price chart and
     * the order has a price to pick, and the chart's price lines follow the ticket's prices.
     */
    public void onOeChange(OrderEntryDataHolder dataHolder, Long orderId, OrderRulesResponse rules) {
        m_dataHolder = dataHolder;
        m_orderId = orderId;
        m_rules = rules;
        if (m_provider != null) {
            m_provider.showChartTrader(PersistentFlags.INSTANCE.isShowPriceChart() && isChartTraderSupported(dataHolder));
        }
        refreshChart();
    }

    /**
     * Prices can be dragged on the chart only for an order the user may change whose type has prices the chart shows
     * (a ticket without a type row sends the price of its limit price entry); not for event contracts.
     */
    public boolean isChartTraderSupported(OrderEntryDataHolder dataHolder) {
        Record record = m_record != null ? m_record : contractRecord();
        OrderTypeToken type = dataHolder != null ? dataHolder.orderType() : null;
        return dataHolder != null && dataHolder.isEditable() && (type == null || ChartUtils.isSupportedOrderType(type))
                && (record == null || !record.isEventTrader());
    }

    /** The pane has no dialogs of its own. */
    @Override
    public Dialog onCreateDialog(int id, Bundle bundle, Activity activity) {
        return null;
    }

    /** Draws the ticket's prices as the chart's lines again (after a snapshot or an order change). */
    public void refreshChart() {
        if (m_record != null && m_chartAdapter != null) {
            m_chartAdapter.updateFromRecord(m_record);
        }
        ChartPriceSelectSubscription subscription = getSubscription();
        if (subscription == null) {
            return;
        }
        Map<ChartTraderLine, ChartTraderLinePriceType> types = new IdentityHashMap<>();
        List<ChartTraderLine> lines = new ArrayList<>();
        StringBuilder drawn = new StringBuilder();
        OrderEntryDataHolder dataHolder = m_dataHolder;
        if (m_provider != null && isChartTraderSupported(dataHolder)) {
            Record record = subscription.getChartSubscription().record();
            Long contractId = record != null && record.conid() != 0 ? Long.valueOf(record.conid()) : null;
            for (ChartTraderLinePriceType type : ChartTraderLinePriceType.values()) {
                Object price = m_provider.getCurrentPrice(type);
                if (price instanceof Number) {
                    ChartTraderLine line = new ChartTraderLine(((Number) price).doubleValue(), null, contractId, PositionEventType.fromCode(dataHolder.side()));
                    types.put(line, type);
                    lines.add(line);
                    drawn.append(type).append(' ').append(line).append(';');
                }
            }
        }
        // unchanged lines are not drawn again
        if (drawn.toString().equals(m_drawnLines) && m_chartAdapter != null) {
            return;
        }
        m_drawnLines = drawn.toString();
        m_lineTypes.clear();
        m_lineTypes.putAll(types);
        subscription.getChartSubscription().chartUtils().setTraderLines(lines);
        if (m_chartAdapter != null) {
            m_chartAdapter.onChartUpdate(null, subscription.getChartSubscription().chartUtils());
        }
    }

    public void updateSnapshotButton() {
        View view = getView();
        if (view != null) {
            view.setActivated(m_snapshotMode);
        }
    }

    /** The chart's settings are closed with the ticket's menu. */
    public void hideChartSettingsDialog() {
        View view = getView();
        if (view != null) {
            view.clearFocus();
        }
    }

    /** The ticket switched to snapshot data: so does the chart. */
    public void switchToSnapshotMode() {
        m_snapshotMode = true;
        updateSnapshotButton();
    }

    public void updateFromRecord(Record record) {
        m_record = record;
        if (m_chartAdapter != null) {
            m_chartAdapter.updateFromRecord(record);
        }
        updateSnapshotButton();
    }
}
