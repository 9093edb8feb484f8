package orders;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * The order session's algo requests: the list of algo strategies of a contract ("AL") and the
 * details of one strategy ("AD"). The answer's DATA holds JSON (an array of strategies, or one).
 */
public class SessionBase {

    public static final String TYPE_ALGO_LIST = "AL";
    public static final String TYPE_ALGO_DETAILS = "AD";

    private static final SessionBase INSTANCE = new SessionBase();

    /** Gets the answers to the algo requests. */
    public interface AlgoListener {
        void onList(Collection response);

        void onDetails(AlgoConfigs.AlgoConfig response);

        void onFail(String response);
    }

    public static SessionBase getInstance() {
        return INSTANCE;
    }

    /** Asks for the algo strategies of the contract; returns the request id (null if not sent). */
    public String requestAlgoList(ConidEx conidEx, final AlgoListener listener) {
        MessageType request = new MessageType(TYPE_ALGO_LIST).put(FieldTags.CONIDEX, conidEx != null ? conidEx.encode() : null);
        return AppConfig.getInstance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                try {
                    listener.onList(AlgoConfigs.fromJson(new JSONArray(data(reply))));
                } catch (JSONException e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {
                listener.onFail(reason);
            }
        });
    }

    /** Asks for the details of one strategy (requestKey) for the contract and side. */
    public String requestAlgoDetails(ConidEx conidEx, String sideKey, String requestKey, final AlgoListener listener) {
        MessageType request = new MessageType(TYPE_ALGO_DETAILS)
                .put(FieldTags.CONIDEX, conidEx != null ? conidEx.encode() : null)
                .put(FieldTags.SIDE, sideKey)
                .put(FieldTags.KEY, requestKey);
        return AppConfig.getInstance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                try {
                    listener.onDetails(AlgoConfigs.AlgoConfig.fromJson(new JSONObject(data(reply))));
                } catch (JSONException e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {
                listener.onFail(reason);
            }
        });
    }

    private static String data(ApiError reply) {
        String text = reply.getFields() == null ? null : reply.getFields().getString(FieldTags.DATA.getId());
        return text == null ? "" : text;
    }
}
