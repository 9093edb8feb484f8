package disclaimers;

import android.app.Activity;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import utils.ResultCallback;

/** Asks the server for a disclaimer by its key ("DS"); the callback gets a {@link Disclaimer}. */
public class DisclaimerManager {

    public static final String TYPE_DISCLAIMER = "DS";

    private static final DisclaimerManager INSTANCE = new DisclaimerManager();

    public static DisclaimerManager instance() {
        return INSTANCE;
    }

    /** The key names the disclaimer; the conid, account and language narrow it when given. */
    public String request(Activity activity, final String key, Object conid, Object account, Object language,
                          final ResultCallback callback) {
        MessageType request = new MessageType(TYPE_DISCLAIMER).put(FieldTags.KEY, key);
        if (conid != null) {
            request.put(FieldTags.CONID, conid);
        }
        request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account).put(FieldTags.LANGUAGE, language);
        return AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                String text = reply.getFields() == null ? null : reply.getFields().getString(FieldTags.DATA.getId());
                callback.onResult(new Disclaimer(key, text));
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailed(reason);
            }
        });
    }
}
