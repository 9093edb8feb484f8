package contracts;

import org.json.JSONObject;

import json.handler.MessageHandlerBase;
import messages.ApiError;
import messages.MessageType;

/**
 * The impact search's industry list request: the server answers with JSON
 * {"industries": [{id, name, icon}]}, which goes to the callback; a failure goes to onError.
 */
public class IndustryListRequest extends MessageHandlerBase {
    public static final String TYPE = "IL";

    public interface Callback {
        void onError(String error);

        void onSuccess(JSONObject response, ApiError error);
    }

    private final Callback m_callback;

    public IndustryListRequest(Callback callback) {
        m_callback = callback;
    }

    public MessageType message() {
        return new MessageType(TYPE);
    }

    @Override
    public void onJson(JSONObject json, ApiError error) {
        m_callback.onSuccess(json, error);
    }

    @Override
    public void onMessage(String text) {
        m_callback.onError(text);
    }

    @Override
    public void onDefault() {
        m_callback.onSuccess(null, null);
    }
}
