/*
 * Builds an in-memory catalog of screeners, filter groups, filters, column headers, regions, asset
 * classes and asset-class selectors from one JSON object, parsing its sections in a fixed order
 * inside the constructor. Screeners, filters, columns, regions, asset classes, screener types and
 * selectors are created through computeIfAbsent caches, so the first definition of a key is the
 * one kept and later references share that instance. Selectors are built last. They link to the
 * already parsed filters and screeners by id, and they also fill the region, asset class, screener
 * type and location lookups. References that cannot be resolved are logged and left out, while
 * missing required JSON fields raise exceptions. Lookup methods then read these maps: the find
 * methods return null for unknown keys, while getAssetClass and getAssetClassBySelector throw.
 */
package selvetro;

import android.util.ArraySet;

import column.WebAppColumnsDescriptorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.ColumnHeader;
import app.pricechart.FactorMetadataParams;

import utils.ColumnIterator;
import utils.MarginPair;
import utils.ScrollLogger;

import logging.Logger;
import strings.StringUtils;

public class ScreenerCatalog {
    /**
     * One Region per region key, filled while selectors are built; the first region_name seen for
     * a key is the one kept.
     */
    public final Map<String, Region> regionsByKey = new HashMap<>();
    /**
     * Same first-wins cache for asset classes, keyed by asset_class.
     */
    public final Map<String, AssetClass> assetClassesByKey = new HashMap<>();
    public final List<String> filterGroups;
    public final Map<String, Filter.FilterDefinition> filtersById = new HashMap<>();
    /**
     * Keyed by primary code and, when present, by code2; a later filter with the same code
     * replaces the earlier one here, unlike in the id map.
     */
    public final Map<String, Filter.FilterDefinition> filtersByCode = new HashMap<>();
    /**
     * Screeners by id; each is created once, and later duplicates reuse the stored one.
     */
    public final Map<String, Screener> selvetroById = new HashMap<>();
    /**
     * Column headers by column id; only ids with a known descriptor get an entry, because
     * computeIfAbsent does not store a null result from newColumn.
     */
    public final Map<Integer, ColumnHeader> columnsById = new HashMap<>();

    public final Map<String, AssetClassSelector> assetClassSelectorsByKey = new HashMap<>();
    /**
     * One FactorMetadataParams per asset-class selector string, built from that string.
     */
    public final Map<String, FactorMetadataParams> screenerTypesByKey = new HashMap<>();
    public final List<AssetClassSelector> assetClasses;
    public final List<Screener> selvetro;
    public final List<Filter.FilterDefinition> filters;
    public final List<DefaultColumns> defaultColumns;
    /**
     * Per region key, the asset classes that selectors paired with that region, held in an
     * ArraySet.
     */
    public final Map<String, Set<AssetClass>> assetClassSetsByRegion = new HashMap<>();


    /**
     * Keyed by (region key, asset_class); if two selectors share both, the later one overwrites
     * the earlier here.
     */
    public final Map<Pair<String, String>, AssetClassSelector> assetClassesByRegionAndName = new HashMap<>();

    /**
     * Per selector, the ids that the location parser passed to addColumnTo, in callback order.
     */
    public final Map<String, List<String>> screenerAssetClassKeys = new HashMap<>();

    public final Logger logger;

    /**
     * Field initialisers run before this body, so the caches already exist when the getOrCreate
     * methods below are called. Sections are parsed in this order because createAssetClass only
     * looks up filters and screeners by id. If asset classes were parsed first, every filter and
     * screener reference would be logged as not found and dropped.
     */
    public ScreenerCatalog(JSONObject jsonObject, Logger logger) throws JSONException {
        this.logger = new ScrollLogger(logger, "CustomSelvetroMetadata");
        List<Screener> selvetro = new ArrayList<>();
        JSONArray scanners = jsonObject.getJSONArray("scanners");
        for (int i = 0; i < scanners.length(); i++) {
            JSONObject scannerJsonObject = scanners.getJSONObject(i);
            // A duplicate id returns the first Screener, so this list can hold the same instance
            // more than once.
            Screener screener = getOrCreateScreener(scannerJsonObject);
            selvetro.add(screener);
        }

        this.selvetro = Collections.unmodifiableList(selvetro);

        List<String> filterGroups = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("filter_groups");
        for (int i = 0; i < jsonArray.length(); i++) {
            // Group names are kept as given, duplicates included.
            String filterGroup = jsonArray.getString(i);
            filterGroups.add(filterGroup);
        }
        this.filterGroups = filterGroups;

        List<Filter.FilterDefinition> filters = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("filters");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject filterJsonObject = jsonArray.getJSONObject(i);
            // For a new id, createFilter also registers the filter's codes in filtersByCode and
            // its columns in columnsById.
            Filter.FilterDefinition filter = getOrCreateFilter(filterJsonObject);
            filters.add(filter);
        }
        this.filters = Collections.unmodifiableList(filters);

        List<AssetClassSelector> assetClasses = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("asset_classes");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject assetClassJsonObject = jsonArray.getJSONObject(i);
            // For a new selector this also fills the region, asset class, screener type,
            // location-id and region lookup maps.
            AssetClassSelector assetClass = getOrCreateAssetClassSelector(assetClassJsonObject);
            assetClasses.add(assetClass);
        }
        this.assetClasses = Collections.unmodifiableList(assetClasses);

        List<DefaultColumns> defaultColumns = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("default_columns");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject assetClasDefaultColumnsJsonObject = jsonArray.getJSONObject(i);
            // Default column ids are stored as given and are not checked against known column
            // descriptors.
            DefaultColumns assetClassDefaultColumns = parseDefaultColumns(assetClasDefaultColumnsJsonObject);
            defaultColumns.add(assetClassDefaultColumns);
        }
        this.defaultColumns = Collections.unmodifiableList(defaultColumns);
    }
    
    public final Screener createScreener(JSONObject json, String id, String key) {
        // Runs inside computeIfAbsent, which cannot take a checked exception, so JSONException is
        // rethrown unchecked and no Screener is stored for the id.
        try {
            List<Screener.ScreenerColumn> columns = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("columns");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                int screenerColumnId = jsonObject1.getInt("id");
                WebAppColumnsDescriptorWrapper.ColumnDescriptor columnDescriptor = WebAppColumnsDescriptorWrapper.findDescriptor(screenerColumnId);
                // Unknown column ids are logged and skipped, so a screener whose columns are all
                // unknown gets an empty list.
                if (columnDescriptor == null) {
                    logger.err(".getOrCreateScreener column with ID " + screenerColumnId + " not found. Screener ID: " + id);
                } else {
                    columns.add(new Screener.ScreenerColumn(screenerColumnId, columnDescriptor));
                }
            }
            return new Screener(id, columns);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static class Screener {
        public final String id;
        public final List<ScreenerColumn> columns;

        public Screener(String id, List<ScreenerColumn> columns) {
            this.id = id;
            // Read-only view over the list that createScreener built.
            this.columns = Collections.unmodifiableList(columns);
        }

        public String getId() {
            return id;
        }

        public List<ScreenerColumn> getColumns() {
            return columns;
        }

        public static class ScreenerColumn {
            public final Integer id;
            public final WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor;

            public ScreenerColumn(Integer id, WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor) {
                this.id = id;
                this.descriptor = descriptor;
            }

            public WebAppColumnsDescriptorWrapper.ColumnDescriptor getDescriptor() {
                return descriptor;
            }
        }
    }

    public final Screener getOrCreateScreener(JSONObject json) throws JSONException {
        String id = json.getString("id");
        // Given two scanner objects with id "s1", the second call returns the first Screener and
        // ignores the second object's columns.
        return selvetroById.computeIfAbsent(id, key -> createScreener(json, id, key));
    }

    /**
     * Same first-wins rule as selvetro. A duplicate ID also skips createFilter, so its codes are
     * never added to filtersByCode.
     */
    public Filter.FilterDefinition getOrCreateFilter(JSONObject json) throws JSONException {
        String id = json.getString("id");
        // A JSONException inside createFilter leaves no entry for the id, and because codes are
        // registered last, none for its codes either.
        return filtersById.computeIfAbsent(id, key -> createFilter(json, id, key));
    }

    public final Filter.FilterDefinition createFilter(JSONObject json, String id, String key) {
        try {
            List<Filter.FilterOption> options = new ArrayList<>();
            // options and rating are optional; a missing options array gives an empty list.
            JSONArray jsonArray = json.optJSONArray("options");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject optionJson = jsonArray.getJSONObject(i);
                    Filter.FilterOption option = Filter.FilterOption.parse(optionJson);
                    options.add(option);
                }
            }

            // Stays null when there is no rating object.
            Filter.FilterRating rating = null;
            JSONObject ratingJsonObject = json.optJSONObject("rating");
            if (ratingJsonObject != null) {
                rating = Filter.FilterRating.parse(ratingJsonObject);
            }

            String validationCode = ColumnIterator.optString(json, "validation");

            // Only a non-empty validation code is looked up with byCode; otherwise validation
            // stays null.
            Filter.InputValidation validation = StringUtils.isNotEmpty(validationCode)
                    ? Filter.InputValidation.byCode(validationCode)
                    : null;

            List<ColumnHeader> columns = new ArrayList<>();
            jsonArray = json.getJSONArray("columns");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // Columns go through the shared cache, so two filters naming the same column id
                // share one ColumnHeader, built from the first filter's scanner_asc, scanner_desc
                // and use_asc.
                ColumnHeader column = getOrCreateColumn(jsonObject1);
                if (column != null) {
                    columns.add(column);
                } else {
                    // Read again here only for the log message; a null column means no descriptor
                    // exists for this id.
                    int columnId = jsonObject1.getInt("id");
                    logger.err(".getOrCreateFilter column with ID " + columnId + " not found. Filter ID: " + id);
                }
            }

            String code = json.getString("code");
            String code2 = ColumnIterator.optString(json, "code2");
            // The stored id is key, which computeIfAbsent passes in and which equals id here.
            Filter.FilterDefinition filterDefinition = new Filter.FilterDefinition(key,
                    json.getString("group_name"),
                    Filter.Type.byCode(json.getString("type")),

                    code,
                    code2,

                    options,
                    rating,
                    ColumnIterator.optBoolean(json, "is_volatility"),
                    ColumnIterator.optBoolean(json, "is_millions"),
                    ColumnIterator.optBoolean(json, "is_thousands"),
                    ColumnIterator.optString(json, "histogram"),
                    validation,
                    columns
            );
            // Overwrites: if filters A and then B both use code "pe", findFilter("pe") returns B.
            filtersByCode.put(code, filterDefinition);

            // the filter can also be found by its secondary code
            if (StringUtils.isNotEmpty(code2)) {
                filtersByCode.put(code2, filterDefinition);
            }
            return filterDefinition;
        } catch (JSONException e) {
            // Wrapped unchecked for the computeIfAbsent lambda, as in createScreener, but here as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public Filter.FilterDefinition findFilter(String code) {
        // Matches either a primary code or a code2; returns null when neither is known.
        return filtersByCode.get(code);
    }

    public AssetClassSelector getOrCreateAssetClassSelector(JSONObject json) throws JSONException {
        String selector = json.getString("selector");
        // First selector string wins, and createAssetClass only runs for a selector not yet
        // stored, so the lookup maps it fills are written only for new selectors.
        return assetClassSelectorsByKey.computeIfAbsent(selector, key -> createAssetClass(json, selector, key));
    }

    public final AssetClass getOrCreateAssetClassKey(JSONObject json) throws JSONException {
        String assetClass = json.getString("asset_class");
        String assetClassName = json.getString("asset_class_name");
        // asset_class_name is read before the cache lookup, so it is required even for a known
        // key, yet only the first name is kept.
        return assetClassesByKey.computeIfAbsent(assetClass, key -> newAssetClass(assetClass, assetClassName, key));
    }

    public final Region getOrCreateRegion(JSONObject json) throws JSONException {
        String region = json.getString("region");
        String regionName = json.getString("region_name");
        // Same rule as getOrCreateAssetClassKey: region_name is required on every call, but only
        // the first one is kept.
        return regionsByKey.computeIfAbsent(region, key -> newRegion(region, regionName, key));
    }

    public final FactorMetadataParams getOrCreateScreenerType(String key) {
        return screenerTypesByKey.computeIfAbsent(key, key1 -> newScreenerType(key, key1));
    }

    /**
     * Runs as the mapping function for assetClassSelectorsByKey, so it may fill the other maps but
     * must not change that one while it computes. Filters and screeners are only looked up here,
     * never created, so both must already be parsed.
     */
    public final AssetClassSelector createAssetClass(JSONObject json, String selector, String key) {
        try {
            JSONArray jsonArray;
            List<Filter.FilterDefinition> filters = new ArrayList<>();
            jsonArray = json.getJSONArray("filters");
            for (int j = 0; j < jsonArray.length(); j++) {
                String filterId = jsonArray.getString(j);
                // Unknown filter ids are logged and left out, so the selector keeps only the
                // filters that resolved.
                Filter.FilterDefinition filter = filtersById.get(filterId);
                if (filter != null) {
                    filters.add(filter);
                } else {
                    logger.err(".getOrCreateAssetClass filter with ID " + filterId + " not found. Asset class's selector: " + selector);
                }
            }

            List<Screener> selvetro = new ArrayList<>();
            jsonArray = json.getJSONArray("scanners");
            for (int j = 0; j < jsonArray.length(); j++) {
                String screenerId = jsonArray.getString(j);
                // Same lookup-only rule for screeners.
                Screener screener = selvetroById.get(screenerId);
                if (screener != null) {
                    selvetro.add(screener);
                } else {
                    logger.err(".getOrCreateAssetClass screener with ID " + screenerId + " not found. Asset class's selector: " + selector);
                }
            }

            // locations holds one parsed list per location object. screenerLocations collects,
            // into one flat list across all locations, every id that parse hands to addColumnTo.
            List<List<FilterCode>> locations = new ArrayList<>();
            List<String> screenerLocations = new ArrayList<>();
            jsonArray = json.getJSONArray("locations");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                List<FilterCode> filterCodes = FilterCode.FilterIdRef.parse(object, filterRef -> addColumnTo(screenerLocations, filterRef));
                locations.add(filterCodes);
            }
            // Stored before region and asset class are read, so a failure later in this method
            // still leaves this entry for the selector.
            screenerAssetClassKeys.put(selector, screenerLocations);

            Region region = getOrCreateRegion(json);
            AssetClass assetClass = getOrCreateAssetClassKey(json);

            String regionKey = region.getKey();
            // Read again from the JSON rather than from the cached AssetClass, whose key is the
            // same string.
            String assetClassKey = json.getString("asset_class");
            Set<AssetClass> assetClasseSet = assetClassSetsByRegion.get(regionKey);
            // Creates the region's set on first use; since it is an ArraySet, adding the same
            // shared AssetClass again for that region keeps a single entry.
            if (assetClasseSet == null) {
                assetClasseSet = new ArraySet<>();
                assetClassSetsByRegion.put(regionKey, assetClasseSet);
            }
            assetClasseSet.add(assetClass);

            AssetClassSelector assetClassSelector = new AssetClassSelector(
                    getOrCreateScreenerType(selector),
                    assetClass,
                    region,
                    filters,
                    selvetro,
                    locations,
                    ColumnIterator.optBoolean(json, "has_factors")
            );
            // Example: if selectors "a" and then "b" both have region "us" and asset_class
            // "stock", getAssetClass("us", "stock") returns b's selector, while
            // findAssetClassSelector still finds each by its own selector.
            assetClassesByRegionAndName.put(new Pair<>(regionKey, assetClassKey), assetClassSelector);
            return assetClassSelector;
        } catch (JSONException e) {
            // A JSONException leaves no selector stored under this key.
            throw new RuntimeException(e);
        }
    }

    public static FactorMetadataParams newScreenerType(String key, String key1) {
        // The second argument is the computeIfAbsent key and equals key, so it goes unused.
        return new FactorMetadataParams(key);
    }

    public static AssetClass newAssetClass(String key, String name, String key2) {
        // key2 is the cache key, equal to key, and is unused.
        return new AssetClass(key, name);
    }

    public static Region newRegion(String key, String name, String key2) {
        // key2 is the cache key, equal to key, and is unused.
        return new Region(key, name);
    }

    public static void addColumnTo(List<String> strings, FilterCode.FilterIdRef filterRef) {
        // Used as the callback passed to FilterCode.FilterIdRef.parse; appends the reference's id
        // to the selector's flat key list.
        strings.add(filterRef.getId());
    }

    public Map<String, Set<AssetClass>> getAssetClassSets() {
        // Returns the catalog's own map, not a copy, so it reflects every selector built so far.
        return assetClassSetsByRegion;
    }

    public List<String> getScreenerAssetClassKeys(String screener) {
        // Null for a selector that was never parsed.
        return screenerAssetClassKeys.get(screener);
    }

    public AssetClassSelector getAssetClass(String region, String assetClass) {
        // Throws NullPointerException when no selector was registered for this region and asset
        // class pair.
        return Objects.requireNonNull(assetClassesByRegionAndName.get(new Pair<>(region, assetClass)));
    }

    public List<String> getFilterGroups() {
        return filterGroups;
    }

    public List<Screener> getSelvetro() {
        return selvetro;
    }

    public AssetClassSelector findAssetClassSelector(String screenerKey) {
        // Returns null when absent, unlike getAssetClassBySelector, which throws.
        return assetClassSelectorsByKey.get(screenerKey);
    }
    
    public Screener findScreener(String id) {
        return selvetroById.get(id);
    }

    public AssetClassSelector getAssetClassBySelector(String selector) {
        return Objects.requireNonNull(assetClassSelectorsByKey.get(selector));
    }

    public List<DefaultColumns> getDefaultColumns() {
        return this.defaultColumns;
    }

    public ColumnHeader getOrCreateColumn(JSONObject jsonObject) throws JSONException {
        int columnId = jsonObject.getInt("id");
        // A null from newColumn is not stored, so an unknown id is retried on each call and keeps
        // returning null.
        return columnsById.computeIfAbsent(columnId, integer -> newColumn(columnId, jsonObject, integer));
    }

    public ColumnHeader findColumn(Integer columnId) {
        return columnsById.get(columnId);
    }

    public static ColumnHeader newColumn(int columnId, JSONObject jsonObject, Integer key2) {
        // Returns null for an id without a descriptor; createFilter then logs and skips that
        // column.
        WebAppColumnsDescriptorWrapper.ColumnDescriptor columnDescriptor = WebAppColumnsDescriptorWrapper.findDescriptor(columnId);
        if (columnDescriptor == null) {
            return null;
        }
        // These three attributes are optional and are passed through exactly as ColumnIterator
        // returns them.
        String screenerAsc = ColumnIterator.optString(jsonObject, "scanner_asc");
        String screenerDesc = ColumnIterator.optString(jsonObject, "scanner_desc");
        Boolean useAsc = ColumnIterator.optBoolean(jsonObject, "use_asc");
        return new ColumnHeader(columnId, columnDescriptor, screenerAsc, screenerDesc, useAsc);
    }

    public List<AssetClassSelector> getAssetClasses() {
        return assetClasses;
    }

    public DefaultColumns parseDefaultColumns(JSONObject jsonObject) throws JSONException {
        String assetClass = jsonObject.getString("asset_class");
        // head and tail are read the same way: each is an array of objects whose id values are
        // kept in order.
        List<Integer> head = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("head");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
            int columnId = jsonObject1.getInt("id");
            head.add(columnId);
        }

        List<Integer> tail = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("tail");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
            int columnId = jsonObject1.getInt("id");
            tail.add(columnId);
        }
        return new DefaultColumns(assetClass, head, tail);
    }

    public static class DefaultColumns {
        public final String assetClass;
        public final List<Integer> head;
        public final List<Integer> tail;

        public DefaultColumns(String assetClass, List<Integer> head, List<Integer> tail) {
            this.assetClass = assetClass;
            // Read-only views over the lists that parseDefaultColumns built.
            this.head = Collections.unmodifiableList(head);
            this.tail = Collections.unmodifiableList(tail);
        }

        public String getAssetClass() {
            return assetClass;
        }

        public List<Integer> getHead() {
            return head;
        }

        public List<Integer> getTail() {
            return tail;
        }
    }

    public Map<String, Region> getRegions() {
        // Returns the live cache, not a copy.
        return regionsByKey;
    }

    public static class Region extends MarginPair<String, String> {
        public Region(String region, String name) {
            super(region, name);
        }

        public String getKey() {
            // Throws NullPointerException if the pair's first value is null; getName does the same
            // for the second value.
            return Objects.requireNonNull(super.getFirst());
        }

        public String getName() {
            return Objects.requireNonNull(super.getSecond());
        }
    }


    public static class AssetClass extends MarginPair<String, String> {
        public AssetClass(String key, String name) {
            super(key, name);
        }

        public String getKey() {
            // Same non-null checks as Region.
            return Objects.requireNonNull(super.getFirst());
        }

        public String getName() {
            return Objects.requireNonNull(super.getSecond());
        }
    }

    public static class AssetClassSelector {
        /**
         * Shared with screenerTypesByKey: one instance per selector string.
         */
        public final FactorMetadataParams screenerType;
        public final AssetClass assetClass;
        public final Region region;
        public final List<Filter.FilterDefinition> filters;
        public final List<Screener> scanners;

        /**
         * One list per location object from the JSON, each as returned by
         * FilterCode.FilterIdRef.parse.
         */
        public final List<List<FilterCode>> locations;

        public final Boolean hasFactors;

        public AssetClassSelector(FactorMetadataParams screenerType,
                                  AssetClass assetClass,
                                  Region region,
                                  List<Filter.FilterDefinition> filters,
                                  List<Screener> scanners,
                                  List<List<FilterCode>> locations,
                                  Boolean hasFactors) {
            this.screenerType = screenerType;
            this.assetClass = assetClass;
            this.region = region;
            // Read-only views over the lists that createAssetClass built.
            this.filters = Collections.unmodifiableList(filters);
            this.scanners = Collections.unmodifiableList(scanners);
            this.locations = Collections.unmodifiableList(locations);
            this.hasFactors = hasFactors;
        }

        public AssetClass getAssetClass() {
            return assetClass;
        }

        public List<Filter.FilterDefinition> getFilters() {
            return filters;
        }

        public Boolean getHasFactors() {
            return hasFactors;
        }

        public List<List<FilterCode>> getLocations() {
            return locations;
        }

        /** The top-level locations: each list of codes starts with its location, then its sub-locations. */
        public List<FilterCode.FilterIdRef> locations() {
            // An empty location list throws IndexOutOfBoundsException, and a first code that is
            // not a FilterIdRef throws ClassCastException; the result is a new list on each call.
            List<FilterCode.FilterIdRef> roots = new ArrayList<>();
            for (List<FilterCode> codes : locations) {
                roots.add((FilterCode.FilterIdRef) codes.get(0));
            }
            return roots;
        }

        public Region getRegion() {
            return region;
        }

        public List<Screener> getScanners() {
            return scanners;
        }

        public FactorMetadataParams getScreenerType() {
            return screenerType;
        }
    }
}
