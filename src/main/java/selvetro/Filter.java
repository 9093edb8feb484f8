package selvetro;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.ColumnHeader;
import utils.ColumnIterator;

/**
 * A filter value sent with a screener request, plus the filter metadata types read from the
 * screener catalog.
 */
public abstract class Filter {

    public abstract JSONObject toJson() throws JSONException;

    /** How a filter's value is entered. */
    public enum Type {
        RANGE("range"), SELECT("select");

        private final String code;

        Type(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        public static Type byCode(String code) {
            for (Type type : values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown filter type: " + code);
        }
    }

    /** The check applied to a typed filter value. */
    public enum InputValidation {
        NUMBER("number"), POSITIVE_NUMBER("positive_number"), INT("integer"), PERCENT("percent");

        private final String code;

        InputValidation(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        public static InputValidation byCode(String code) {
            for (InputValidation v : values()) {
                if (v.code.equalsIgnoreCase(code)) {
                    return v;
                }
            }
            throw new IllegalArgumentException("Unknown filter validation: " + code);
        }
    }

    public record FilterOption(String value, String name) {
        public static FilterOption parse(JSONObject json) throws JSONException {
            return new FilterOption(json.getString("value"), ColumnIterator.optString(json, "name"));
        }
    }

    public record FilterRating(String min, String max) {
        public static FilterRating parse(JSONObject json) throws JSONException {
            return new FilterRating(ColumnIterator.optString(json, "min"), ColumnIterator.optString(json, "max"));
        }
    }

    public record FilterDefinition(String id, String groupName, Type type, String code, String code2,
                                   List<FilterOption> options, FilterRating rating, Boolean isVolatility,
                                   Boolean isMillions, Boolean isThousands, String histogram,
                                   InputValidation validation, List<ColumnHeader> columns) {
        public String getId() {
            return id;
        }

        public Type getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        // The criteria screens read the definition under these names.
        public String filterId() {
            return id;
        }

        /** The factor the filter's histogram is drawn from (its histogram id). */
        public String factorId() {
            return histogram;
        }

        public String getFactorRef() {
            return histogram;
        }

        /** The filter code of the lower (or only) value and of the upper value of a range. */
        public String lowerFilterId() {
            return code;
        }

        public String upperFilterId() {
            return code2;
        }

        public String upperCode() {
            return code2;
        }

        /** The market data column the filter's criterion shows (its first column), null when none. */
        public String hmdsColumnId() {
            return columns == null || columns.isEmpty() ? null : Integer.toString(columns.get(0).columnId);
        }

        public java.util.Set<Object> columnHmdsIdSet() {
            java.util.Set<Object> ids = new java.util.LinkedHashSet<>();
            if (columns != null) {
                for (app.pricechart.ColumnHeader column : columns) {
                    ids.add(column.columnId);
                }
            }
            return ids;
        }

        public InputValidation inputValidation() {
            return validation;
        }

        public Boolean scaleThousands() {
            return isThousands;
        }

        public Boolean scaleMillions() {
            return isMillions;
        }

        /** Volatility filters are entered as annualized percents. */
        public Boolean isPercent() {
            return isVolatility;
        }

        public Boolean getIsAnnualized() {
            return isVolatility;
        }
    }

    /** One filter id with the value chosen for it. */
    public static class FilterEntry extends Filter {
        public final String id;
        public final String value;

        public FilterEntry(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        /** The filter's code (its id) and value, as the screener lists read them. */
        public String code() {
            return id;
        }

        public String getCode() {
            return id;
        }

        public String value() {
            return value;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("value", value);
            return json;
        }

        public static FilterEntry parse(JSONObject json) throws JSONException {
            return new FilterEntry(json.getString("id"), ColumnIterator.optString(json, "value"));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FilterEntry && Objects.equals(id, ((FilterEntry) o).id)
                    && Objects.equals(value, ((FilterEntry) o).value) && o.getClass() == getClass();
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, value);
        }

        @Override
        public String toString() {
            return "FilterEntry[" + id + "=" + value + "]";
        }
    }

    /** A filter value as edited in the criteria screen: filter key and its value. */
    public static class InternalFilterValue extends FilterEntry {
        public InternalFilterValue(String key, String value) {
            super(key, value);
        }

        public String getKey() {
            return id;
        }

        public String key() {
            return id;
        }
    }

    /** Turns a list of filters into the JSON array a request carries. */
    public static org.json.JSONArray toJsonArray(List<? extends Filter> filters) throws JSONException {
        org.json.JSONArray array = new org.json.JSONArray();
        if (filters != null) {
            for (Filter f : filters) {
                array.put(f.toJson());
            }
        }
        return array;
    }
}
