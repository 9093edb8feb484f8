package rc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import messages.ApiError;
import messages.MessageType;

/**
 * Request of the filters an instrument scanner offers ("SF"): DATA holds {"type": scanner id}; the
 * server answers {"filters": [{id, name, options: [{id, name}]}]}, which goes to the listener; a
 * refusal or a lost connection goes to onFailure.
 */
public class FiltersRequest extends json.handler.MessageHandlerBase {
    public static final String TYPE = "SF";

    public interface FiltersListener {
        void onSuccess(JSONArray filters);

        void onFailure(String reason);
    }

    private final String m_type;
    private final FiltersListener m_listener;

    public FiltersRequest(String type, FiltersListener listener) {
        m_type = type;
        m_listener = listener;
    }

    public MessageType message() {
        try {
            return new MessageType(TYPE).put(FieldTags.DATA, new JSONObject().put("type", m_type).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onJson(JSONObject json, ApiError error) {
        JSONArray filters = json == null ? null : json.optJSONArray("filters");
        if (filters == null) {
            m_listener.onFailure("no filters in the answer");
        } else {
            m_listener.onSuccess(filters);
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
