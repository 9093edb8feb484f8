package fees;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.brarovia.FieldTags;
import control.AppConfig;
import messages.ApiError;
import messages.MessageType;

/**
 * Asks the server for the account's fee estimates, one request at a time: a new request replaces
 * the one still pending. The answer's DATA field is a JSON array; the callback gets its items as
 * a list, or the failure text.
 */
public class FeeEstimateRequestTracker {

    public static final String MESSAGE_TYPE = "FE";

    public static final FeeEstimateRequestTracker instance = new FeeEstimateRequestTracker();

    public interface Callback {
        void onError(String token);

        void onResult(Object result);
    }

    private volatile String m_requestId;

    public void request(final Callback callback) {
        AppConfig.instance().cancelRequest(m_requestId);
        m_requestId = AppConfig.instance().sendRequest(new MessageType(MESSAGE_TYPE), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final List result = new ArrayList();
                final String data = FieldTags.DATA.getString(reply.getFields());
                if (data != null && data.length() > 0) {
                    try {
                        final JSONArray items = new JSONArray(data);
                        for (int i = 0; i < items.length(); i++) {
                            result.add(items.get(i));
                        }
                    } catch (JSONException e) {
                        callback.onError(e.getMessage());
                        return;
                    }
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(String reason) {
                callback.onError(reason);
            }
        });
    }
}
