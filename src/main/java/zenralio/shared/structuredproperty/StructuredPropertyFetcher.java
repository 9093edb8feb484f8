/*
 * Turns a server reply into one StructuredPropertyCallback outcome: onSuccess with the parsed
 * response, or onError with a reason. Transport failures reach onError through onFailure.
 */
package zenralio.shared.structuredproperty;

import control.AppConfig;

import messages.ApiError;

import org.json.JSONException;

import propertyservice.StructuredPropertyCallback;

/** Reads the reply to a structured-property request (the property as JSON in DATA) and hands it to the callback. */
public class StructuredPropertyFetcher implements AppConfig.MessageHandler {
    private final StructuredPropertyCallback m_callback;

    public StructuredPropertyFetcher(StructuredPropertyCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onMessage(ApiError reply) {
        String error = reply.errorText();
        String data = reply.getPayload();
        // Error text wins over any payload. A reply with neither an error nor a payload gets a
        // fixed message.
        if (error != null || data == null) {
            m_callback.onError(error != null ? error : "no property in the reply");
            return;
        }
        // Malformed JSON reaches onError with the parser's message. Missing title or body fields
        // parse as empty strings.
        try {
            m_callback.onSuccess(StructuredPropertyResponse.fromJson(data));
        } catch (JSONException e) {
            m_callback.onError(e.getMessage());
        }
    }

    @Override
    public void onFailure(String reason) {
        m_callback.onError(reason);
    }
}
