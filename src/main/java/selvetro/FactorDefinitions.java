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
    }

    /** One factor with its weight. */
    public static class FactorSelection {
        public final String name;
        public final int weight;

        public FactorSelection(String name, int weight) {
            this.name = name;
            this.weight = weight;
        }

        public String getName() {
            return name;
        }

        public int getWeight() {
            return weight;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("weight", weight);
            return json;
        }

        public static FactorSelection parse(JSONObject json) throws JSONException {
            return new FactorSelection(json.getString("name"), json.getInt("weight"));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FactorSelection && weight == ((FactorSelection) o).weight
                    && Objects.equals(name, ((FactorSelection) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, weight);
        }
    }
}
