package spreaddata;

import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import control.AppConfig;
import messages.ApiError;
import messages.MessageType;
import requests.SpreadCallback;

/**
 * Asks the server for the futures spreads of a contract ("FS" with the contract's conidEx); the
 * answer's DATA is {"spreads": [{label, ratios: [{ratio, conid, legs: [{conid, description, side}]}]}]}.
 */
public class SpreadService {
    public static final String TYPE_FUTURE_SPREADS = "FS";

    private final AppConfig m_config;

    public SpreadService(AppConfig config) {
        m_config = config;
    }

    /** Sends the request; the callback gets the spreads or the reason of the failure. Returns the request's id. */
    public String requestSpreads(String conidEx, final SpreadCallback callback) {
        return m_config.sendRequest(new MessageType(TYPE_FUTURE_SPREADS).put(FieldTags.CONIDEX, conidEx), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                String data = FieldTags.DATA.getString(reply.getFields());
                try {
                    callback.onSuccess(SpreadResponse.parse(new JSONObject(data == null ? "" : data)));
                } catch (JSONException e) {
                    callback.onFailure("Bad spreads answer: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    /** Stops waiting for the answer of the request (none for a null id). */
    public void cancelRequest(String requestId) {
        m_config.cancelRequest(requestId);
    }
}
