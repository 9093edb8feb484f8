package m4;

import org.json.JSONException;
import org.json.JSONObject;

import json.handler.MessageHandlerBase;
import messages.ApiError;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.impact.explore.ExploreTopDialects;

/**
 * Hands the answer of one IndustryDataRequest to the web app that asked for it, under the list's
 * action name: {"action": name, "data": answer}, or {"action": name, "error": text} when the server
 * refused. An answer to another request id is not this request's and is dropped.
 */
public class IndustryDataCallback extends MessageHandlerBase {
    private final WebDrivenSubscription m_subscription;
    private final String m_requestId;
    private final ExploreTopDialects m_dialect;

    public IndustryDataCallback(WebDrivenSubscription subscription, String requestId, ExploreTopDialects dialect) {
        m_subscription = subscription;
        m_requestId = requestId;
        m_dialect = dialect;
    }

    @Override
    public void onJson(JSONObject json, ApiError reply) {
        if (reply != null && m_requestId != null && !m_requestId.equals(reply.getRequestId())) {
            m_subscription.getLogger().err("IndustryDataCallback: answer to " + reply.getRequestId() + " dropped, waiting for " + m_requestId);
            return;
        }
        send("data", json);
    }

    @Override
    public void onMessage(String text) {
        send("error", text);
    }

    private void send(String key, Object value) {
        try {
            final String message = new JSONObject().put("action", m_dialect.actionName()).put(key, value).toString();
            m_subscription.runOnUi(() -> m_subscription.sendToWebApp(message));
        } catch (JSONException e) {
            m_subscription.getLogger().err("IndustryDataCallback: " + e.getMessage());
        }
    }
}
