package melneno;

import org.json.JSONObject;

import messages.ApiError;

/**
 * Answer to a JSON request: the JSON reply (with the server's reply header, if any) or the reason
 * it failed.
 */
public interface JsonCallback {
    void onResponse(JSONObject json, ApiError error);

    void onFailure(String reason);
}
