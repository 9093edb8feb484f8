/*
 * Parses a screener catalog JSON object into the predefined screener tabs and the sector list,
 * both fixed when construction ends. The constructor reads every category, then the optional
 * sector filter code and sectors, then logs how many of each it found. Each category turns its
 * scanner objects into NamedScreenerQuery instances, which take their fields from a ScreenerQuery
 * parsed from the same object. A location listed in a query becomes a FilterIdRef that carries
 * only its code.
 */
package selvetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import utils.ColumnIterator;
import utils.ScrollLogger;

/**
 * The predefined screeners grouped in categories (one tab each), plus the sector/industry list used
 * by the industry selector.
 */
public class PredefinedSelvetro {
    private final List<Category> categories;
    private final String sectorFilterCode;
    private final List<Sector> sectors;

    public PredefinedSelvetro(JSONObject json, Logger logger) throws JSONException {
        ScrollLogger log = new ScrollLogger(logger, "PredefinedSelvetroMetadata");
        List<Category> categories = new ArrayList<>();
        JSONArray array = json.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            // A malformed category throws JSONException out of the constructor, so no half-built
            // catalog is ever returned.
            categories.add(Category.parse(array.getJSONObject(i)));
        }
        this.categories = Collections.unmodifiableList(categories);
        this.sectorFilterCode = ColumnIterator.optString(json, "sector_filter_code");
        List<Sector> sectors = new ArrayList<>();
        JSONArray sectorsArray = json.optJSONArray("sectors");
        // An absent "sectors" array leaves the list empty, so sectors() never returns null.
        if (sectorsArray != null) {
            for (int i = 0; i < sectorsArray.length(); i++) {
                sectors.add(Sector.parse(sectorsArray.getJSONObject(i)));
            }
        }
        this.sectors = Collections.unmodifiableList(sectors);
        // With three tabs and eleven sectors this logs "categories: 3, sectors: 11".
        log.log("categories: " + categories.size() + ", sectors: " + sectors.size());
    }

    public List<Category> allCategories() {
        return categories;
    }

    public String sectorFilterCode() {
        return sectorFilterCode;
    }

    /**
     * Returns the same field as sectorFilterCode().
     */
    public String getSectorFilterCode() {
        return sectorFilterCode;
    }

    public List<Sector> sectors() {
        return sectors;
    }

    /** A filter value with its display name. */
    public record Industry(String name, String value) {
        /**
         * Both keys are required; a missing one throws JSONException.
         */
        static Industry parse(JSONObject json) throws JSONException {
            return new Industry(json.getString("name"), json.getString("value"));
        }
    }

    public record Sector(String name, String value, List<Industry> industries) {
        /**
         * Industries are optional and give an empty list when absent, but "name" and "value" are
         * required.
         */
        static Sector parse(JSONObject json) throws JSONException {
            List<Industry> industries = new ArrayList<>();
            JSONArray array = json.optJSONArray("industries");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    industries.add(Industry.parse(array.getJSONObject(i)));
                }
            }
            return new Sector(json.getString("name"), json.getString("value"), Collections.unmodifiableList(industries));
        }
    }

    /** One tab of predefined screeners, and the query its "more industries" pill runs (if any). */
    public static class Category {
        private final String name;
        private final List<NamedScreenerQuery> scanners;
        private final ScreenerQuery moreSectors;

        public Category(String name, List<NamedScreenerQuery> scanners, ScreenerQuery moreSectors) {
            this.name = name;
            this.scanners = scanners;
            this.moreSectors = moreSectors;
        }

        public String name() {
            return name;
        }

        public List<NamedScreenerQuery> scanners() {
            return scanners;
        }

        /** The query of the industries pill, null when the tab has none. */
        public ScreenerQuery moreSectors() {
            return moreSectors;
        }

        /**
         * "scanners" and "name" are required; a missing "more_sectors" object makes moreSectors()
         * return null.
         */
        static Category parse(JSONObject json) throws JSONException {
            List<NamedScreenerQuery> scanners = new ArrayList<>();
            JSONArray array = json.getJSONArray("scanners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject scanner = array.getJSONObject(i);
                // One scanner object supplies both the name and the query fields, so
                // {"name":"A","selectors":["S1"]} becomes a query named A with one Selector S1.
                scanners.add(new NamedScreenerQuery(scanner.getString("name"), ScreenerQuery.parse(scanner)));
            }
            JSONObject more = json.optJSONObject("more_sectors");
            return new Category(json.getString("name"), Collections.unmodifiableList(scanners),
                    more == null ? null : ScreenerQuery.parse(more));
        }

        /** A selector (asset class key) a predefined screener runs on. */
        public record Selector(String name) {
            /**
             * The code is the selector name, unchanged.
             */
            public String code() {
                return name;
            }
        }

        /**
         * What a predefined screener asks the backend for: its selectors, the scanner (ranking)
         * it runs, its fixed filters and locations, and whether it ranks by factors.
         */
        public static class ScreenerQuery {
            private final List<Selector> selectors;
            private final String scanner;
            private final List<Filter.FilterEntry> filters;
            private final List<FilterCode> locations;
            /**
             * Boxed, so besides true and false it can hold null.
             */
            private final Boolean hasFactors;

            public ScreenerQuery(List<Selector> selectors, String scanner, List<Filter.FilterEntry> filters,
                                 List<FilterCode> locations, Boolean hasFactors) {
                this.selectors = selectors;
                this.scanner = scanner;
                this.filters = filters;
                this.locations = locations;
                this.hasFactors = hasFactors;
            }

            /**
             * Takes over the other query's list references without copying them; lists built by
             * parse are unmodifiable views.
             */
            ScreenerQuery(ScreenerQuery other) {
                this(other.selectors, other.scanner, other.filters, other.locations, other.hasFactors);
            }

            public List<Selector> selectors() {
                return selectors;
            }

            /**
             * Returns the same list as selectors().
             */
            public List<Selector> selectorsList() {
                return selectors;
            }

            public String scanner() {
                return scanner;
            }

            public List<Filter.FilterEntry> filters() {
                return filters;
            }

            public List<FilterCode> locations() {
                return locations;
            }

            public Boolean hasFactors() {
                return hasFactors;
            }

            /**
             * The selectors, filters and locations arrays are all optional, and each absent one
             * becomes an empty list. Every location string becomes a FilterIdRef with a null id,
             * no sub-locations and its code as its name, so "locations":["L1","L2"] yields two
             * refs with codes L1 and L2.
             */
            static ScreenerQuery parse(JSONObject json) throws JSONException {
                List<Selector> selectors = new ArrayList<>();
                JSONArray array = json.optJSONArray("selectors");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        selectors.add(new Selector(array.getString(i)));
                    }
                }
                List<Filter.FilterEntry> filters = new ArrayList<>();
                array = json.optJSONArray("filters");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        filters.add(Filter.FilterEntry.parse(array.getJSONObject(i)));
                    }
                }
                List<FilterCode> locations = new ArrayList<>();
                array = json.optJSONArray("locations");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        locations.add(new FilterCode.FilterIdRef(array.getString(i)));
                    }
                }
                return new ScreenerQuery(Collections.unmodifiableList(selectors), ColumnIterator.optString(json, "scanner"),
                        Collections.unmodifiableList(filters), Collections.unmodifiableList(locations),
                        ColumnIterator.optBoolean(json, "has_factors"));
            }
        }

        /** A predefined screener: its name and its query. */
        public static class NamedScreenerQuery extends ScreenerQuery {
            private final String name;

            public NamedScreenerQuery(String name, ScreenerQuery query) {
                // Shares the parsed query's fields, so the named query is itself a full
                // ScreenerQuery.
                super(query);
                this.name = name;
            }

            public String name() {
                return name;
            }

            public ScreenerQuery query() {
                // Returns this object, because the named screener already carries every field of
                // its query.
                return this;
            }
        }
    }
}
