package rc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import messages.ApiError;
import messages.MessageType;

/**
 * Request of the instruments an instrument scanner finds ("SI"): DATA holds
 * {"type": scanner id, "filters": [chosen filter option ids]}; the server answers
 * {"instruments": [{conid}]}, which goes to the listener; a refusal or a lost connection goes to
 * onFailure.
 */
public class InstrumentsRequest extends json.handler.MessageHandlerBase {
    public static final String TYPE = "SI";

    public interface InstrumentsListener {
        void onSuccess(JSONArray instruments);

        void onFailure(String reason);
    }

    private final String m_type;
    private final String[] m_filterIds;
    private final InstrumentsListener m_listener;

    public InstrumentsRequest(String type, String[] filterIds, InstrumentsListener listener) {
        m_type = type;
        m_filterIds = filterIds;
        m_listener = listener;
    }

    public MessageType message() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", m_type);
            JSONArray ids = new JSONArray();
            if (m_filterIds != null) {
                for (String id : m_filterIds) {
                    ids.put(id);
                }
            }
            data.put("filters", ids);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MessageType(TYPE).put(FieldTags.DATA, data.toString());
    }

    @Override
    public void onJson(JSONObject json, ApiError error) {
        JSONArray instruments = json == null ? null : json.optJSONArray("instruments");
        if (instruments == null) {
            m_listener.onFailure("no instruments in the answer");
        } else {
            m_listener.onSuccess(instruments);
        }
    }

    @Override
    public void onMessage(String text) {
        m_listener.onFailure(text);
    }

    @Override
    public void onDefault() {
        m_listener.onFailure(null);
    }
}
