package zenralio.shared.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import chartdata.ChartUpdate;
import control.AppConfig;
import control.Record;
import liveorders.LiveOrdersTable;
import messages.ApiError;
import zenralio.shared.chart.ChartPaintCallback;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartView;

/**
 * Subscription state of a chart: its key is the chart's contract, its value the contract's
 * Record. Subscribed only while started: then the price history of the contract for the chart's
 * period is asked from the server, and each answer is handed to the painter of the screen that
 * holds the chart (its PaintCallbackProvider). The chart's data (ChartUtils), its view state,
 * live orders and extras outlive the screens.
 */
public class ChartActivity extends SubscribableActivityState {

    /** The screen that draws the chart. */
    public interface PaintCallbackProvider {
        ChartPaintCallback getChartPaintCallback();
    }

    private final BaseSubscription m_owner;
    private final boolean m_fullScreen;
    private final boolean m_embedded;
    private final ChartUtils m_chartUtils;
    private final Bundle m_chartState = new Bundle();
    private LiveOrdersTable m_liveOrders;
    private Bundle m_extras;
    private String m_requestId;

    public ChartActivity(BaseSubscription owner, boolean fullScreen, ChartView.Mode mode) {
        this(owner, fullScreen, new ChartUtils(mode, fullScreen), false);
    }

    public ChartActivity(BaseSubscription owner, boolean fullScreen, ChartUtils chartUtils) {
        this(owner, fullScreen, chartUtils, false);
    }

    /** embedded: the chart is a section of another screen (contract details). */
    public ChartActivity(BaseSubscription owner, boolean fullScreen, ChartView.Mode mode, boolean embedded) {
        this(owner, fullScreen, new ChartUtils(mode, fullScreen), embedded);
    }

    private ChartActivity(BaseSubscription owner, boolean fullScreen, ChartUtils chartUtils, boolean embedded) {
        m_owner = owner;
        m_fullScreen = fullScreen;
        m_chartUtils = chartUtils;
        m_embedded = embedded;
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public String getSubscriptionName() {
        return "Chart";
    }

    /** The chart's contract: subscribed at once when started, else on the next start. */
    public void init(Object contractKey, Record record) {
        subscribe(contractKey, record);
    }

    public void setContract(Object contractKey, Record record) {
        subscribe(contractKey, record);
    }

    public Record record() {
        return (Record) getValue();
    }

    public ChartUtils getChartUtils() {
        return m_chartUtils;
    }

    public ChartUtils chartUtils() {
        return m_chartUtils;
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    public boolean isEmbedded() {
        return m_embedded;
    }

    /** A copy of the chart's settings (period, mode) for another chart of the contract. */
    public Bundle saveState() {
        Bundle state = new Bundle();
        m_chartUtils.saveState(state);
        return state;
    }

    /** Takes over the settings (period, mode) that saveState copied from another chart. */
    public void restoreState(Bundle state) {
        m_chartUtils.restoreState(state);
    }

    /** The chart's view state kept for the next view of it (see ChartAdapter.saveState). */
    public Bundle chartState() {
        return m_chartState;
    }

    public LiveOrdersTable getLiveOrdersTable() {
        return m_liveOrders;
    }

    public void setLiveOrdersTable(LiveOrdersTable liveOrders) {
        m_liveOrders = liveOrders;
    }

    public void setLiveOrders(LiveOrdersTable liveOrders) {
        setLiveOrdersTable(liveOrders);
    }

    public Bundle getExtras() {
        return m_extras;
    }

    public void setExtras(Bundle extras) {
        m_extras = extras;
    }

    /** Another period: its history is asked at once when subscribed. */
    public void setPeriod(String period) {
        if (m_chartUtils.setPeriod(period) && subscribed) {
            cancelRequest();
            requestHistory();
        }
    }

    /** The screen is paused: a price history still awaited is dropped (onChartShown asks again). */
    public void release() {
        cancelRequest();
    }

    /** The chart became visible: asks the history again if it is missing and none is awaited. */
    public void onChartShown() {
        if (subscribed && m_requestId == null && m_chartUtils.bars().isEmpty()) {
            requestHistory();
        }
    }

    @Override
    public void onSubscribe() {
        requestHistory();
    }

    @Override
    public void onUnsubscribe(Object key) {
        cancelRequest();
    }

    private void requestHistory() {
        Object key = getKey();
        if (key == null) {
            return;
        }
        final String period = m_chartUtils.period();
        m_requestId = AppConfig.instance().sendRequest(ChartUtils.historyRequest(String.valueOf(key), period), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                onHistory(period, reply);
            }

            @Override
            public void onFailure(String reason) {
                onHistoryFailed(reason);
            }
        });
        if (m_requestId == null) {
            onHistoryFailed("not connected");
        }
    }

    private void cancelRequest() {
        String requestId = m_requestId;
        m_requestId = null;
        if (requestId != null) {
            AppConfig.instance().cancelRequest(requestId);
        }
    }

    private void onHistory(String period, ApiError reply) {
        m_requestId = null;
        if (!period.equals(m_chartUtils.period())) {
            return;
        }
        int count;
        try {
            String payload = reply.getPayload();
            count = m_chartUtils.setHistory(new JSONObject(payload != null ? payload : "{}"));
        } catch (Exception e) {
            onHistoryFailed("bad price history: " + e.getMessage());
            return;
        }
        paint(new ChartUpdate(ChartUpdate.Kind.HISTORY, count, null));
    }

    private void onHistoryFailed(String reason) {
        m_requestId = null;
        m_chartUtils.setError(reason);
        getSubscriptionKey().err("price history failed: " + reason);
        paint(new ChartUpdate(ChartUpdate.Kind.ERROR, 0, reason));
    }

    /** Hands the update to the painter of the screen holding the chart, on the UI thread. */
    private void paint(ChartUpdate update) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartPaintCallback painter = painter();
            if (painter != null) {
                painter.onChartUpdate(update, m_chartUtils);
            }
        });
    }

    private ChartPaintCallback painter() {
        if (m_owner == null) {
            return null;
        }
        Object host = m_owner.host();
        if (host instanceof PaintCallbackProvider) {
            return ((PaintCallbackProvider) host).getChartPaintCallback();
        }
        Activity activity = m_owner.activity();
        if (activity instanceof PaintCallbackProvider) {
            return ((PaintCallbackProvider) activity).getChartPaintCallback();
        }
        return null;
    }
}
