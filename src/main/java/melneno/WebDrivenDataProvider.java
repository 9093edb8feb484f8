package melneno;

import org.json.JSONObject;

/**
 * Supplies the data a web app page asks for by name; null when there is none.
 */
public interface WebDrivenDataProvider {
    JSONObject provide(String request, JSONObject params);
}
