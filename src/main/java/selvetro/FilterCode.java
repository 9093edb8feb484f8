package selvetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ColumnIterator;

/**
 * A code that selects part of a screener's universe (a location), as listed by the screener
 * catalog.
 */
public interface FilterCode {

    String code();

    /**
     * A location: the filter code that selects it, the filter id it belongs to and its
     * sub-locations.
     */
    class FilterIdRef implements FilterCode {
        private final String id;
        private final String code;
        private final List<FilterIdRef> subLocations;
        private final String name;

        public FilterIdRef(String code) {
            this(null, code, Collections.emptyList());
        }

        public FilterIdRef(String id, String code, List<FilterIdRef> subLocations) {
            this(id, code, subLocations, code);
        }

        public FilterIdRef(String id, String code, List<FilterIdRef> subLocations, String name) {
            this.id = id;
            this.code = code;
            this.subLocations = subLocations;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        @Override
        public String code() {
            return code;
        }

        /** The location's display name (its code when the catalog gives none). */
        public String name() {
            return name;
        }

        public List<FilterIdRef> subLocations() {
            return subLocations;
        }

        /**
         * Reads one location object ("filter", "code" and optional "locations" children) into the
         * list of its codes, the location first and then its sub-locations. Each parsed location
         * is also handed to the consumer.
         */
        public static List<FilterCode> parse(JSONObject json, Consumer<FilterIdRef> consumer) throws JSONException {
            List<FilterCode> result = new ArrayList<>();
            parseInto(json, consumer, result);
            return result;
        }

        private static FilterIdRef parseInto(JSONObject json, Consumer<FilterIdRef> consumer, List<FilterCode> result) throws JSONException {
            List<FilterIdRef> children = new ArrayList<>();
            String code = json.getString("code");
            FilterIdRef ref = new FilterIdRef(ColumnIterator.optString(json, "filter"), code,
                    Collections.unmodifiableList(children), json.optString("name", code));
            result.add(ref);
            consumer.accept(ref);
            JSONArray subs = json.optJSONArray("locations");
            if (subs != null) {
                for (int i = 0; i < subs.length(); i++) {
                    children.add(parseInto(subs.getJSONObject(i), consumer, result));
                }
            }
            return ref;
        }

        @Override
        public String toString() {
            return "FilterIdRef[" + code + "]";
        }
    }
}
