/*
 * Holds one record subscription for a chart screen through an ExitStrategyController that calls
 * onRecordUpdated for five price and status columns. start and stop subscribe and unsubscribe it
 * on the record, and update swaps the controller while keeping the started state. attach and
 * detach choose which activity receives each update on its UI thread.
 */
package zenralio.shared.chart;

import android.app.Activity;

import control.AppConfig;
import control.Record;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import q7.ExitStrategyController;

import zenralio.shared.activity.base.ChartActivity;

/**
 * Feeds a chart screen from its contract's record: while started, the record's price fields are
 * subscribed and each update goes to the attached screen (ChartHost.updateFromRecord); the chart
 * state gets the contract as its key on start.
 */
public class ChartRecordHelper {
    private final IChartSubscription m_subscription;
    private final Record m_record;
    private ExitStrategyController m_chartData;
    private ChartHost m_host;
    private boolean m_started;

    public ChartRecordHelper(IChartSubscription subscription, Record record) {
        m_subscription = subscription;
        m_record = record;
        m_chartData = new ExitStrategyController(this::onRecordUpdated,
                new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.BID, ColumnIds.ASK, ColumnIds.CHANGE, ColumnIds.MARKET_DATA_STATUS));
    }

    public Record record() {
        return m_record;
    }

    public ExitStrategyController getChartData() {
        return m_chartData;
    }

    public void start() {
        // The flag is set even without a record, so a later update() still pairs its stop with a
        // start.
        m_started = true;
        if (m_record == null) {
            return;
        }
        ChartActivity chart = m_subscription.getChartLogic();
        // A contract already keyed on the chart is kept; only an unkeyed chart gets this record's
        // contract.
        if (chart != null && chart.getKey() == null) {
            chart.setContract(m_record.contractKey(), m_record);
        }
        // AppConfig is told only when the record reports that the subscription changed something.
        if (m_record.subscribeInternal(m_chartData, true)) {
            AppConfig.instance().sendSubscriptionUpdate(m_record);
        }
    }

    public void stop() {
        m_started = false;
        if (m_record != null && m_record.unsubscribeKeepState(m_chartData, true)) {
            AppConfig.instance().sendSubscriptionUpdate(m_record);
        }
    }

    /** Another record subscription feeds the chart; it is subscribed at once when started. */
    public void update(ExitStrategyController chartData) {
        if (chartData == null || chartData == m_chartData) {
            return;
        }
        // The old controller is unsubscribed before the swap and the new one subscribed after it,
        // so the record never keeps the replaced one.
        boolean started = m_started;
        if (started) {
            stop();
        }
        m_chartData = chartData;
        if (started) {
            start();
        }
    }

    public void attach(Activity activity) {
        // Any activity that is not a ChartHost clears the host, so updates stop reaching the old
        // one.
        m_host = activity instanceof ChartHost ? (ChartHost) activity : null;
    }

    public void detach(Activity activity) {
        // Only the attached activity can detach itself, so a late detach from an older screen
        // keeps a newer host.
        if (m_host == activity) {
            m_host = null;
        }
    }

    private void onRecordUpdated(Record record) {
        ChartHost host = m_host;
        if (host instanceof Activity) {
            ((Activity) host).runOnUiThread(() -> {
                // The host is read again on the UI thread, because it may have been detached after
                // the update was posted.
                ChartHost current = m_host;
                if (current != null) {
                    current.updateFromRecord(record);
                }
            });
        }
    }
}
