package zenralio.shared.chart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import control.FeatureFlags;
import control.Record;

import zenralio.activity.base.BaseActivity;

import zenralio.app.R;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.AppContextUtil;

/**
 * Runs the chart of a full-size chart screen: makes the chart in the screen's chart container
 * (createChart), keeps its state over pause and resume, gives it the record's updates and makes
 * its settings dialog (SETTINGS_DIALOG).
 */
public class ChartLogic extends ChartLogicBase {

    /** The dialog id of the chart settings. */
    public static final int SETTINGS_DIALOG = 40;

    private ChartViewHolder m_chart;

    /** The web chart is shown instead of the app's own when the user turned it on. */
    public static boolean isTradingViewMode() {
        return FeatureFlags.tvChartSwitchEnabled() && PersistentSettings.instance != null && PersistentSettings.instance.isTvChartEnabled();
    }

    /** Makes the chart in the container (R.id.full_screen_chart_container) of the root view. */
    public void init(ChartHost host, View root) {
        super.init(host);
        ViewGroup container = root.findViewById(R.id.full_screen_chart_container);
        if (container != null) {
            m_chart = createChart(container);
        }
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).getOrCreateFeedbackLogic().attachViews();
        }
    }

    /** Puts the app's own chart into the container; null when the container shows none. */
    public ChartViewHolder createChart(ViewGroup containerView) {
        ChartActivity chart = host().getISubscription().getChartLogic();
        Activity activity = activity();
        if (chart == null || activity == null) {
            return null;
        }
        ChartView.Mode mode = chart.chartUtils().isPriceSelectMode() ? ChartView.Mode.priceSelect : chart.chartUtils().mode();
        ChartAdapter adapter = new ChartAdapter(activity, containerView, true, chart, mode, getRecord());
        View view = adapter.createView();
        view.setId(R.id.full_screen_chart);
        containerView.addView(view);
        return new ChartViewHolder(adapter, adapter.chartView());
    }

    public ChartAdapter adapter() {
        return m_chart != null ? m_chart.adapter() : null;
    }

    @Override
    public ChartPaintCallback getChartPaintCallback() {
        return adapter();
    }

    public void onResume() {
        ChartAdapter adapter = adapter();
        if (adapter != null) {
            adapter.restoreState(adapter.subscription().chartState());
            adapter.activate(true);
            adapter.subscription().onChartShown();
        }
    }

    public void onPause() {
        ChartAdapter adapter = adapter();
        if (adapter != null) {
            adapter.saveState(adapter.subscription().chartState());
            adapter.activate(false);
        }
    }

    public void destroy() {
        ChartAdapter adapter = adapter();
        if (adapter != null) {
            adapter.destroy();
        }
        m_chart = null;
    }

    public void updateFromRecord(Record record) {
        ChartAdapter adapter = adapter();
        if (adapter != null) {
            adapter.updateFromRecord(record);
        }
    }

    /** The chart's settings dialog; null for another id or without a chart. */
    public Dialog onCreateDialog(int id, Bundle args) {
        ChartAdapter adapter = adapter();
        Activity activity = activity();
        if (id != SETTINGS_DIALOG || adapter == null || activity == null) {
            return null;
        }
        return new ChartSettingsDialog(activity, adapter, getRecord(), host().getISubscription().asBaseSubscription(), AppContextUtil.isLandscape(activity));
    }

    public static void onPrepareDialog(int id, Dialog dialog) {
        if (dialog instanceof ChartSettingsDialog) {
            ((ChartSettingsDialog) dialog).refresh();
        }
    }
}
