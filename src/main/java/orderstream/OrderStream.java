package orderstream;

import app.brarovia.FieldTags;

import control.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import messages.ApiError;
import messages.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * A named stream of orders from the server: start sends the request, every update comes to the
 * listener as the orders by id (a JSON array of tag/value objects in DATA), stop ends it.
 */
public class OrderStream implements AppConfig.MessageHandler {

    /** Gets the orders of the stream. */
    public interface Listener {
        /** batch: the orders by id; appendix: the id of the one order that changed, if the update says so. */
        void onOrdersUpdated(Map<Long, Disclosure> batch, Long appendix, java.util.List<?> ordersOfAccount);

        void onStreamError(String message);
    }

    private final String m_name;
    private final Listener m_listener;
    private volatile String m_requestId;

    public OrderStream(String name, Listener listener) {
        m_name = name;
        m_listener = listener;
    }

    public String name() { return m_name; }

    public void start(MessageType request) {
        stop();
        m_requestId = AppConfig.instance().sendRequest(request, this);
        if (m_requestId == null) {
            m_listener.onStreamError("not connected");
        }
    }

    public void stop() {
        String id = m_requestId;
        m_requestId = null;
        if (id != null) {
            AppConfig.instance().cancelRequest(id);
        }
    }

    public boolean isStarted() { return m_requestId != null; }

    @Override
    public void onMessage(ApiError reply) {
        Map<Long, Disclosure> batch = new LinkedHashMap<>();
        String data = reply.getPayload();
        try {
            JSONArray list = new JSONArray(data == null ? "[]" : data);
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                MessageType fields = new MessageType(StreamRequests.MESSAGE_TYPE);
                for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(Integer.parseInt(key), o.getString(key));
                }
                Disclosure d = new Disclosure(fields);
                batch.put(d.orderId(), d);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.error("OrderStream " + m_name + ": bad update " + data, e);
            m_listener.onStreamError(e.getMessage());
            return;
        }
        String changed = reply.getValue(FieldTags.ORDER_ID.getId());
        Long changedId;
        try {
            changedId = changed == null ? null : Long.valueOf(changed.trim());
        } catch (NumberFormatException e) {
            Logger.error("OrderStream " + m_name + ": bad changed order id " + changed, e);
            m_listener.onStreamError(e.getMessage());
            return;
        }
        m_listener.onOrdersUpdated(batch, changedId, null);
    }

    @Override
    public void onFailure(String reason) {
        m_listener.onStreamError(reason);
    }
}
