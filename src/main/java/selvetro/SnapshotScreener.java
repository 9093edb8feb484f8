package selvetro;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;
import app.pricechart.Request;

/**
 * A screener query for one snapshot: the screener type, its filters and the columns to return.
 * Subclasses add their own fields through toJson. Sent as a POST with a JSON body.
 */
public abstract class SnapshotScreener implements Request {
    public final FactorMetadataParams screener;
    public final List<Filter> filters;
    public final List columns;

    protected SnapshotScreener(FactorMetadataParams screener, List<Filter> filters, List columns) {
        this.screener = screener;
        this.filters = filters == null ? Collections.emptyList() : Collections.unmodifiableList(filters);
        this.columns = columns == null ? Collections.emptyList() : columns;
    }

    public abstract JSONObject toJson(JSONObject result) throws JSONException;

    @Override
    public Map params() {
        return Collections.emptyMap();
    }

    @Override
    public String body() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("selector", screener == null ? null : screener.getSelector());
        json.put("filters", Filter.toJsonArray(filters));
        json.put("columns", column(columns));
        return toJson(json).toString();
    }

    /** A column as the server reads it: a location goes as its filter code, a list as a list of them. */
    private static Object column(Object c) {
        if (c instanceof FilterCode) {
            return ((FilterCode) c).code();
        }
        if (!(c instanceof java.util.Collection)) {
            return c;
        }
        org.json.JSONArray array = new org.json.JSONArray();
        for (Object o : (java.util.Collection<?>) c) {
            array.put(column(o));
        }
        return array;
    }

    @Override
    public String method() {
        return "POST";
    }
}
