/*
 * Turns a presets reply into a PriceCapPresets handed to the callback: the DATA text is parsed as
 * a JSON array, and both malformed JSON and a failed request end in the callback's onFailed.
 */
package zenralio.shared.activity.orders;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;

import org.json.JSONArray;
import org.json.JSONException;

import utils.ResultCallback;

/** Reads the presets reply (a JSON array in DATA) into {@link PriceCapPresets}. */
public class PriceCapGetPresetProcessor implements AppConfig.MessageHandler {
    private final ResultCallback m_callback;

    public PriceCapGetPresetProcessor(ResultCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onMessage(ApiError reply) {
        String data = reply.getFields() == null ? null : reply.getFields().getString(FieldTags.DATA.getId());
        try {
            // With no fields or no DATA text, "[]" is parsed, so the callback gets an empty preset
            // set rather than a failure.
            m_callback.onResult(PriceCapPresets.fromJson(new JSONArray(data != null ? data : "[]")));
        } catch (JSONException e) {
            m_callback.onFailed(e.getMessage());
        }
    }

    @Override
    public void onFailure(String reason) {
        m_callback.onFailed(reason);
    }
}
