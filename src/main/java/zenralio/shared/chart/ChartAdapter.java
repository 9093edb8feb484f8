package zenralio.shared.chart;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import chartdata.ChartUpdate;

import control.Record;

import app.brarovia.FieldTags;

import zenralio.shared.activity.base.ChartActivity;

/**
 * Puts a chart into a screen: makes its ChartView over the chart subscription's data, redraws it
 * when the data changes (it is the screen's ChartPaintCallback), applies the record's last price,
 * the chosen period and size, and hands clicks and trader-line touches to the screen.
 */
public class ChartAdapter implements ChartPaintCallback, ChartView.LineListener {

    private static volatile boolean s_releaseResources = true;

    private final Activity m_activity;
    private final ViewGroup m_holder;
    private final boolean m_fullScreen;
    private final ChartActivity m_subscription;
    private final ChartView.Mode m_mode;
    private Record m_record;
    private ChartView m_chartView;
    private View.OnClickListener m_clickListener;
    private boolean m_active;

    public ChartAdapter(Activity activity, ViewGroup holder, boolean fullScreen, ChartActivity subscription, ChartView.Mode mode, Record record) {
        m_activity = activity;
        m_holder = holder;
        m_fullScreen = fullScreen;
        m_subscription = subscription;
        m_mode = mode;
        m_record = record;
    }

    /**
     * Whether the chart's view resources are released when its screen goes (off while the chart
     * moves to the full-screen chart and back).
     */
    public static void setReleaseResources(boolean release) {
        s_releaseResources = release;
    }

    public static boolean releaseResources() {
        return s_releaseResources;
    }

    public ChartUtils chartUtils() {
        return m_subscription.chartUtils();
    }

    public ChartActivity subscription() {
        return m_subscription;
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    /** Makes the chart's view (once). */
    public View createView() {
        if (m_chartView == null) {
            m_chartView = new ChartView(m_activity, m_subscription.chartUtils(), m_mode);
            m_chartView.setLineListener(this);
            m_chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (m_clickListener != null) {
                m_chartView.setOnClickListener(m_clickListener);
            }
        }
        return m_chartView;
    }

    public ChartView chartView() {
        return m_chartView;
    }

    public ViewGroup holder() {
        return m_holder;
    }

    public void setOnChartClickListener(View.OnClickListener listener) {
        m_clickListener = listener;
        if (m_chartView != null) {
            m_chartView.setOnClickListener(listener);
        }
    }

    /** Starts drawing; true when the chart has a view to draw in. */
    public boolean activate(boolean active) {
        m_active = active;
        if (m_chartView == null) {
            return false;
        }
        if (active) {
            m_chartView.invalidate();
        }
        return true;
    }

    public boolean isActive() {
        return m_active;
    }

    public void saveState(Bundle outState) {
        m_subscription.chartUtils().saveState(outState);
    }

    public void restoreState(Bundle settings) {
        ChartUtils utils = m_subscription.chartUtils();
        String before = utils.period();
        utils.restoreState(settings);
        if (!before.equals(utils.period())) {
            // the history of the restored period is asked again
            String period = utils.period();
            utils.setPeriod(before);
            m_subscription.setPeriod(period);
        }
    }

    /** The user picked another period: its history is asked. */
    public void setPeriod(String period) {
        m_subscription.setPeriod(period);
        if (m_chartView != null) {
            m_chartView.invalidate();
        }
    }

    public String period() {
        return m_subscription.chartUtils().period();
    }

    public void setChartSize(int width, int height) {
        if (m_chartView == null || width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = m_holder.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            m_holder.setLayoutParams(params);
        }
    }

    /** The record's last price moves the last bar. */
    public void updateFromRecord(Record record) {
        m_record = record;
        Double last = lastPrice(record);
        if (m_subscription.chartUtils().updateLastPrice(last) && m_active && m_chartView != null) {
            onChartUpdate(new ChartUpdate(ChartUpdate.Kind.LAST_PRICE, m_subscription.chartUtils().bars().size(), null), m_subscription.chartUtils());
        }
    }

    public Record record() {
        return m_record;
    }

    static Double lastPrice(Record record) {
        String text = record != null ? record.getFieldValue(FieldTags.LAST.getId()) : null;
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(text.replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onChartUpdate(@Nullable ChartUpdate update, ChartModel chartSubscription) {
        if (m_chartView != null) {
            m_chartView.invalidate();
        }
    }

    /** The chart wants another size. */
    public void onResizeRequested() {
    }

    @Override
    public void onTraderLineClick(ChartTraderLine line, MotionEvent event) {
    }

    /** The chart's view leaves its holder. */
    public void destroy() {
        m_active = false;
        if (m_chartView != null) {
            m_chartView.setLineListener(null);
            m_chartView.setOnClickListener(null);
            m_holder.removeView(m_chartView);
            m_chartView = null;
        }
    }
}
