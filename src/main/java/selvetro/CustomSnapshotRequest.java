/*
 * Holds the parts of a screener snapshot request and serializes them for a POST with no parameters
 * and a JSON body. Null location and filter lists become empty lists in the constructor, so body()
 * iterates them without null checks.
 */
package selvetro;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;
import app.pricechart.Request;

/**
 * A snapshot of one catalog screener: the screener type, the location codes, the screener and the
 * filters. Sent as a POST with a JSON body.
 */
public class CustomSnapshotRequest implements Request {
    public final FactorMetadataParams selector;
    public final List<List<FilterCode>> locations;
    public final ScreenerCatalog.Screener screener;
    public final List<Filter> filters;

    public CustomSnapshotRequest(FactorMetadataParams selector, List<List<FilterCode>> locations,
                                 ScreenerCatalog.Screener screener, List<Filter> filters) {
        this.selector = selector;
        this.locations = locations == null ? Collections.emptyList() : locations;
        this.screener = screener;
        this.filters = filters == null ? Collections.emptyList() : filters;
    }

    @Override
    public Map params() {
        return Collections.emptyMap();
    }

    @Override
    public String body() throws JSONException {
        JSONObject json = new JSONObject();
        // With a null selector or screener, org.json's put of null removes the key, so the body
        // then lacks "selector" or "scanner".
        json.put("selector", selector == null ? null : selector.getSelector());
        JSONArray codes = new JSONArray();
        // Location groups are flattened into one array of codes in order: groups [[a, b], [c]]
        // give [a, b, c].
        for (List<FilterCode> location : locations) {
            for (FilterCode code : location) {
                codes.put(code.code());
            }
        }
        json.put("locations", codes);
        json.put("scanner", screener == null ? null : screener.getId());
        // A JSONException from any filter's toJson propagates out of body().
        json.put("filters", Filter.toJsonArray(filters));
        return json.toString();
    }

    @Override
    public String method() {
        return "POST";
    }
}
