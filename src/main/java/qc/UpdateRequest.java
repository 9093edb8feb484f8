package qc;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;

/** Saves a changed screener under its id; the body is that of a create plus the id. */
public class UpdateRequest extends CreateScreenerRequest {
    private final String id;

    public UpdateRequest(String id, String name, FactorMetadataParams selector, List locations, String direction,
                         List filters, List factors) {
        super(name, selector, locations, direction, filters, factors);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    JSONObject toJson(JSONObject json) throws JSONException {
        json.put("id", id);
        return super.toJson(json);
    }
}
