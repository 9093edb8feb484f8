package webapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.RecordManager;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;

/**
 * Subscription of the third-party chart web app (the TRADING_VIEW_CHART link): the page draws the
 * chart, and the price history of the chart subscription it is given is handed to the page.
 */
public class Disclosure extends RestWebAppSubscription {
    private ChartActivity m_chartSubscription;

    /** Sends each chart update with the chart's bars to the page. */
    private final RecordManager m_chartPaintCallback = (update, chart) -> {
        try {
            JSONObject message = new JSONObject().put("action", "chartUpdate");
            if (update != null) {
                message.put("kind", String.valueOf(update.kind())).put("barCount", update.barCount());
                if (update.error() != null) {
                    message.put("error", update.error());
                }
            }
            JSONArray bars = new JSONArray();
            if (chart != null) {
                for (ChartUtils.Bar bar : chart.bars()) {
                    bars.put(new JSONArray().put(bar.time).put(bar.open).put(bar.high).put(bar.low).put(bar.close));
                }
            }
            message.put("bars", bars);
            sendToWebApp(message.toString());
        } catch (JSONException e) {
            logger().err(".chartUpdate: can't build the message", e);
        }
    };

    public Disclosure(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitDataLogic(this, RestWebAppName.TRADING_VIEW_CHART, initData) {
        };
    }

    /** The chart subscription whose data the page shows (null: the page gets no chart data). */
    public void setChartSubscription(ChartActivity chartSubscription) {
        m_chartSubscription = chartSubscription;
    }

    public ChartActivity chartSubscription() {
        return m_chartSubscription;
    }

    /** The painter the chart subscription hands its updates to. */
    public RecordManager chartPaintCallback() {
        return m_chartPaintCallback;
    }

    /** The hosting screen is finishing: the chart subscription is no longer fed to the page. */
    public void onFinishing() {
        m_chartSubscription = null;
        unsubscribe();
    }
}
