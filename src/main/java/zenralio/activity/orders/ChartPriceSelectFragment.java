package zenralio.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import control.Record;
import orders.OrderRulesResponse;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.chart.ChartTraderPriceProvider;

/**
 * The chart trader pane beside the classic order ticket: the contract's chart, on which the order's prices are lines
 * the user drags (the ticket is its price provider). It shares the ticket's ChartPriceSelectSubscription.
 */
public class ChartPriceSelectFragment extends Fragment {

    private ChartTraderPriceProvider m_provider;
    private ChartPriceSelectSubscription m_subscription;
    private OrderEntryDataHolder m_dataHolder;
    private OrderRulesResponse m_rules;
    private Long m_orderId;
    private Record m_record;
    private boolean m_snapshotMode;

    /** The screen whose prices the chart shows and moves. */
    public void priceSelectProvider(ChartTraderPriceProvider provider) {
        m_provider = provider;
    }

    public Object getSubscription() {
        return m_subscription;
    }

    public void setSubscription(ChartPriceSelectSubscription subscription) {
        m_subscription = subscription;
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

    /** The pane was resized: the chart is laid out again. */
    public void updateChartSize() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /** The order changed: the chart's price lines follow the ticket's form and rules. */
    public void onOeChange(OrderEntryDataHolder dataHolder, Long orderId, OrderRulesResponse rules) {
        m_dataHolder = dataHolder;
        m_orderId = orderId;
        m_rules = rules;
        refreshChart();
    }

    /** Prices can be dragged on the chart only for an order whose price the user may change. */
    public boolean isChartTraderSupported(OrderEntryDataHolder dataHolder) {
        return dataHolder != null && dataHolder.isPriceEditable();
    }

    /** The pane has no dialogs of its own. */
    public Dialog onCreateDialog(int id, Bundle bundle, Activity activity) {
        return null;
    }

    /** Shows the contract's data again (after a snapshot or an order change). */
    public void refreshChart() {
        if (m_record != null) {
            updateFromRecord(m_record);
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
        updateSnapshotButton();
    }
}
