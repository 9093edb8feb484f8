/*
 * Builds the POST request that deletes a saved screener by name, sending {"name": ...} as the JSON
 * body and no query parameters.
 */
package qc;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.Request;

/** Deletes one saved screener. */
public class DeleteScreenerRequest implements Request {
    private final String name;

    public DeleteScreenerRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Map params() {
        return Collections.emptyMap();
    }

    @Override
    public String body() throws JSONException {
        // org.json's put drops the key for a null value, so a null name sends {}.
        return new JSONObject().put("name", name).toString();
    }

    @Override
    public String method() {
        return "POST";
    }
}
