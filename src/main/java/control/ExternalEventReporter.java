package control;

import org.json.JSONObject;

/**
 * Helper for external events forwarding to telemetry
 */
public abstract class ExternalEventReporter extends Telemetry {

    /**
     * Goes through the Telemetry singleton, not this instance, and logs theExtra as given.
     */
    public void reportExternalEvent(JSONObject theExtra){

        Telemetry.getInstance().getAnalytics().logEvent("ext_report_event", null, theExtra);

    }

}
