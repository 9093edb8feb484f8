/*
 * Holds two screener factor types behind a private constructor: a record describing a factor, and
 * a weighted factor choice that converts to and from a JSON object with "id" and "weight".
 * FactorSelection compares by both fields, so equal choices match in lists and hash sets.
 */
package selvetro;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import column.WebAppColumnsDescriptorWrapper;

/**
 * Factor metadata and the weighted factor choices a screener sorts by.
 */
public final class FactorDefinitions {

    private FactorDefinitions() {
    }

    public record FactorDefinition(String id, String name, String scanner,
                                   List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> columns) {
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getScanner() {
            return scanner;
        }

        /** The id of the filter the factor belongs to. */
        public String getFilterId() {
            // Returns scanner, so filter id and scanner are always the same string.
            return scanner;
        }
    }

    /** One factor with its weight. */
    public static class FactorSelection {
        public final String factorId;
        public final int weight;

        public FactorSelection(String factorId, int weight) {
            this.factorId = factorId;
            this.weight = weight;
        }

        public String getFactorId() {
            return factorId;
        }

        public int getWeight() {
            return weight;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", factorId);
            json.put("weight", weight);
            return json;
        }

        public static FactorSelection parse(JSONObject json) throws JSONException {
            // Both keys are required: getString and getInt throw JSONException when one is
            // missing; getInt truncates a weight of 2.7 to 2.
            return new FactorSelection(json.getString("id"), json.getInt("weight"));
        }

        @Override
        public boolean equals(Object o) {
            // Uses instanceof, so a subclass instance with the same id and weight also counts as
            // equal.
            return o instanceof FactorSelection && weight == ((FactorSelection) o).weight
                    && Objects.equals(factorId, ((FactorSelection) o).factorId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(factorId, weight);
        }
    }
}
