/*
 * Parses a saved screener's JSON once, in the constructor, into final fields and unmodifiable
 * lists, so an instance does not change after it is built. name and selector must be present; each
 * optional array, when missing or not an array, becomes an empty list. equals and hashCode compare
 * every parsed field, while toString shows only name and selector.
 */
package qc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;
import selvetro.FactorDefinitions;
import selvetro.Filter;

/**
 * A saved screener as the backend returns it: its name, screener type, locations, sort direction,
 * filters, weighted factors, columns and sort fields.
 */
public class ScreenerDetails {
    private final String name;
    private final FactorMetadataParams selector;
    private final List<String> locations;
    private final String direction;
    private final List<Filter.FilterEntry> filters;
    private final List<FactorDefinitions.FactorSelection> factors;
    private final List<Integer> columns;
    private final List<String> sortFields;

    /**
     * A missing name or selector makes getString throw JSONException, and so does any array
     * element that cannot be read as the expected type.
     */
    public ScreenerDetails(JSONObject json) throws JSONException {
        name = json.getString("name");
        selector = new FactorMetadataParams(json.getString("selector"));
        locations = strings(json.optJSONArray("locations"));
        // Both an absent key and a JSON null give null; otherwise the value's text.
        direction = json.has("direction") && !json.isNull("direction") ? json.getString("direction") : null;
        List<Filter.FilterEntry> filters = new ArrayList<>();
        JSONArray array = json.optJSONArray("filters");
        // optJSONArray gives null for a missing key, so the null test in the loop condition ends
        // the loop at once and leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            filters.add(Filter.FilterEntry.parse(array.getJSONObject(i)));
        }
        this.filters = Collections.unmodifiableList(filters);
        List<FactorDefinitions.FactorSelection> factors = new ArrayList<>();
        array = json.optJSONArray("factors");
        for (int i = 0; array != null && i < array.length(); i++) {
            factors.add(FactorDefinitions.FactorSelection.parse(array.getJSONObject(i)));
        }
        this.factors = Collections.unmodifiableList(factors);
        List<Integer> columns = new ArrayList<>();
        array = json.optJSONArray("columns");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each column must read as a number; an element such as "abc" makes getInt throw.
            columns.add(array.getInt(i));
        }
        this.columns = Collections.unmodifiableList(columns);
        sortFields = strings(json.optJSONArray("sort_fields"));
    }

    /**
     * Reads each element with getString; a null array gives an empty list.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return Collections.unmodifiableList(list);
    }

    public String getName() {
        return name;
    }

    public FactorMetadataParams getSelector() {
        return selector;
    }

    /**
     * Returns the same object as getSelector.
     */
    public FactorMetadataParams getScreenerType() {
        return selector;
    }

    public List<String> getLocations() {
        return locations;
    }

    public String getDirection() {
        return direction;
    }

    public List<Filter.FilterEntry> getFilters() {
        return filters;
    }

    public List<FactorDefinitions.FactorSelection> getFactors() {
        return factors;
    }

    public List<Integer> getColumns() {
        return columns;
    }

    public List<String> sortFields() {
        return sortFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScreenerDetails)) {
            return false;
        }
        ScreenerDetails that = (ScreenerDetails) o;
        // Lists are compared element by element and in order, using each element type's equals.
        return Objects.equals(name, that.name) && Objects.equals(selector, that.selector)
                && Objects.equals(locations, that.locations) && Objects.equals(direction, that.direction)
                && Objects.equals(filters, that.filters) && Objects.equals(factors, that.factors)
                && Objects.equals(columns, that.columns) && Objects.equals(sortFields, that.sortFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, selector, locations, direction, filters, factors, columns, sortFields);
    }

    @Override
    public String toString() {
        // Leaves out locations, filters, factors and the rest, so two unequal details can print
        // the same.
        return "ScreenerDetails[" + name + ", " + selector + "]";
    }
}
