/*
 * Contract for an HTTP request: query parameters, body text and method name.
 */
package app.pricechart;

import java.util.Map;

import org.json.JSONException;

public interface Request {
    Map params();

    String body() throws JSONException;

    String method();
}
