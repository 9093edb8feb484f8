/*
 * Snapshot screener carrying factor selections; toJson writes them, in list order, as a factors
 * array into the caller's object and returns that same object.
 */
package selvetro;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;

public class FactorScreener extends SnapshotScreener {
    public final List<FactorDefinitions.FactorSelection> factors;

    public FactorScreener(FactorMetadataParams screener,
                           List<Filter> filters,
                           List columns,
                           List<FactorDefinitions.FactorSelection> factors) {
        super(screener, filters, columns);
        // A read-only view, not a copy: later changes to the caller's list show through.
        this.factors = Collections.unmodifiableList(factors);
    }

    @Override
    public JSONObject toJson(JSONObject result) throws JSONException {
        JSONArray factorsJsonArray = new JSONArray();
        for (FactorDefinitions.FactorSelection factor : factors) {
            JSONObject factorJsonObject = factor.toJson();
            factorsJsonArray.put(factorJsonObject);
        }
        // An empty list still writes an empty array.
        result.put("factors", factorsJsonArray);
        return result;
    }
}
