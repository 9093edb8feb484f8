package json.handler;

import org.json.JSONObject;

import messages.ApiError;

/**
 * Handles the answer to a JSON request. The sender calls deliver (a JSON reply) or fail (an error
 * text). A reply travels onMessage -> onResponse -> handleResponse -> onJson, an error text
 * onError -> onFailure -> handleError -> onMessage(String), until a subclass overrides one of
 * them. An answer with neither JSON nor error text goes to onDefault.
 */
public abstract class MessageHandlerBase {

    public void deliver(JSONObject json, ApiError error) {
        if (json == null && error == null) {
            onDefault();
        } else {
            onMessage(json, error);
        }
    }

    public void fail(String errorText) {
        if (errorText == null || errorText.isEmpty()) {
            onDefault();
        } else {
            onError(errorText);
        }
    }

    public void onMessage(JSONObject json, ApiError error) {
        onResponse(json, error);
    }

    public void onResponse(JSONObject json, ApiError error) {
        handleResponse(json, error);
    }

    public void handleResponse(JSONObject json, ApiError error) {
        onJson(json, error);
    }

    public void onJson(JSONObject json, ApiError error) {
    }

    public void onError(String errorText) {
        onFailure(errorText);
    }

    public void onFailure(String errorText) {
        handleError(errorText);
    }

    public void handleError(String errorText) {
        onMessage(errorText);
    }

    public void onMessage(String text) {
    }

    /** Neither a reply nor an error text came. */
    public void onDefault() {
    }
}
