package zenralio.shared.activity.orders;

import org.json.JSONObject;

/** Gets the cost report of an order, ready to open: its JSON, the encoded payload and the report's address. */
public interface ICostReportCallback {

    /** Whether the report is fetched (GET) or sent to be stored (SEND). */
    enum CostReportType { GET, SEND }

    void onReport(JSONObject json, String encodedPayload, String url);

    void onError(String title);
}
