package qc;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;
import app.pricechart.Request;
import selvetro.FactorDefinitions;
import selvetro.Filter;

/** Saves a new screener: name, screener type, locations, sort direction, filters and factors. */
public class CreateScreenerRequest implements Request {
    final String id;
    final String name;
    final FactorMetadataParams selector;
    final List locations;
    final String direction;
    final List filters;
    final List factors;

    /**
     * A new screener as SelvetroManager.createScreenerWithListeners gives it: its filters, its region
     * (its one location), the scanners it is sorted by (tags: the first is its direction) and the
     * factors its ranking columns weigh (columns).
     */
    public CreateScreenerRequest(String name, FactorMetadataParams selector, List filters, String region,
                                 List tags, List columns) {
        this(null, name, selector, region == null ? null : Collections.singletonList(region),
                tags == null || tags.isEmpty() ? null : String.valueOf(tags.get(0)), filters, columns);
    }

    /** The fields as a saved screener holds them; an update (id not null) resends them all. */
    CreateScreenerRequest(String id, String name, FactorMetadataParams selector, List locations, String direction,
                          List filters, List factors) {
        this.id = id;
        this.name = name;
        this.selector = selector;
        this.locations = locations;
        this.direction = direction;
        this.filters = filters;
        this.factors = factors;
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
        return toJson(new JSONObject()).toString();
    }

    JSONObject toJson(JSONObject json) throws JSONException {
        if (id != null) {
            json.put("id", id);
        }
        json.put("name", name);
        json.put("selector", selector == null ? null : selector.getSelector());
        json.put("locations", toArray(locations));
        if (direction != null) {
            json.put("direction", direction);
        }
        json.put("filters", toArray(filters));
        json.put("factors", toArray(factors));
        return json;
    }

    static JSONArray toArray(List list) throws JSONException {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Filter) {
                    array.put(((Filter) item).toJson());
                } else if (item instanceof FactorDefinitions.FactorSelection) {
                    array.put(((FactorDefinitions.FactorSelection) item).toJson());
                } else {
                    array.put(item);
                }
            }
        }
        return array;
    }

    @Override
    public String method() {
        return "POST";
    }
}
