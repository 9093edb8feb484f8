package telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which chart the user sees (the web chart or the app's own) is told to telemetry once per app
 * run.
 */
public final class TradingViewTelemetryHolder {

    private static volatile boolean s_sent;

    private TradingViewTelemetryHolder() {
    }

    public static boolean isSent() {
        return s_sent;
    }

    public static void setSent() {
        s_sent = true;
    }

    /** The event: the chart kind and the screen it is shown from. */
    public static JSONObject createEvent(boolean isTradingView, String screen) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "chart.shown");
            event.put("chart", isTradingView ? "tradingview" : "native");
            event.put("screen", screen);
        } catch (JSONException e) {
            // not thrown for these names and values
        }
        return event;
    }
}
