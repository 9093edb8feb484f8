/*
 * Parses a JSON object into a fixed set of factor definitions keyed by id, plus three integer
 * weights. Each factor's column ids are resolved to column descriptors. Ids that do not resolve
 * are logged and dropped, so a factor may end up with fewer columns than it lists. After
 * construction the map is read-only, and the weights are plain fields exposed through two
 * equivalent sets of accessors.
 */
package selvetro;

import column.WebAppColumnsDescriptorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ScrollLogger;
import logging.Logger;

public class PredefinedFactors {
    public final Map<String, FactorDefinitions.FactorDefinition> factorsById;

    public final int weightLow;
    public final int weightMed;
    public final int weightHigh;

    public PredefinedFactors(JSONObject jsonObject, Logger logger) throws JSONException {
        ScrollLogger logger1 = new ScrollLogger(logger, "PredefinedFactorsMetadata");
        JSONArray factorsJsonArray = jsonObject.getJSONArray("factors");

        // Duplicate ids overwrite: with two entries of id "x", the later one is kept.
        Map<String, FactorDefinitions.FactorDefinition> factorsById = new HashMap<>();
        for (int i = 0; i < factorsJsonArray.length(); i++) {
            JSONObject definitionJsonObject = factorsJsonArray.getJSONObject(i);

            String factorId = definitionJsonObject.getString("id");
            String name = definitionJsonObject.getString("name");
            // The JSON key filter is what the definition receives as its scanner value.
            String scanner = definitionJsonObject.getString("filter");
            JSONArray columnsJsonArray = definitionJsonObject.getJSONArray("columns");
            List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> columns = new ArrayList<>();
            for (int j = 0; j < columnsJsonArray.length(); j++) {
                JSONObject columnJsonObject = columnsJsonArray.getJSONObject(j);
                int columnId = columnJsonObject.getInt("id");
                WebAppColumnsDescriptorWrapper.ColumnDescriptor column = WebAppColumnsDescriptorWrapper.findDescriptor(columnId);
                if (column != null) {
                    columns.add(column);
                } else {
                    logger1.err("PredefinedFactorsMetadata column with id " + columnId + " not found");
                }
            }
            FactorDefinitions.FactorDefinition factor = new FactorDefinitions.FactorDefinition(factorId, name, scanner, columns);
            factorsById.put(factorId, factor);
        }
        this.factorsById = Collections.unmodifiableMap(factorsById);

        // Weights are read only after every factor has parsed, so a missing weight key throws
        // JSONException and the whole object fails to build.
        this.weightLow = jsonObject.getInt("weight_low");
        this.weightMed = jsonObject.getInt("weight_med");
        this.weightHigh = jsonObject.getInt("weight_high");
    }

    public List<FactorDefinitions.FactorDefinition> getFactors() {
        // Returns a fresh list on each call, in HashMap iteration order, which is not the JSON
        // order.
        return new ArrayList<>(factorsById.values());
    }

    public FactorDefinitions.FactorDefinition getFactor(String scanner) {
        // Looks up by factor id and returns null for an unknown id.
        return factorsById.get(scanner);
    }

    public int weightLow() {
        return weightLow;
    }

    public int weightMed() {
        return weightMed;
    }

    public int weightHigh() {
        return weightHigh;
    }

    public int getWeightHigh() {
        return weightHigh;
    }

    public int getWeightLow() {
        return weightLow;
    }

    public int getWeightMed() {
        return weightMed;
    }
}
