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
            categories.add(Category.parse(array.getJSONObject(i)));
        }
        this.categories = Collections.unmodifiableList(categories);
        this.sectorFilterCode = ColumnIterator.optString(json, "sector_filter_code");
        List<Sector> sectors = new ArrayList<>();
        JSONArray sectorsArray = json.optJSONArray("sectors");
        if (sectorsArray != null) {
            for (int i = 0; i < sectorsArray.length(); i++) {
                sectors.add(Sector.parse(sectorsArray.getJSONObject(i)));
            }
        }
        this.sectors = Collections.unmodifiableList(sectors);
        log.log("categories: " + categories.size() + ", sectors: " + sectors.size());
    }

    public List<Category> allCategories() {
        return categories;
    }

    public String sectorFilterCode() {
        return sectorFilterCode;
    }

    public List<Sector> sectors() {
        return sectors;
    }

    /** A filter value with its display name. */
    public record Industry(String name, String value) {
        static Industry parse(JSONObject json) throws JSONException {
            return new Industry(json.getString("name"), json.getString("value"));
        }
    }

    public record Sector(String name, String value, List<Industry> industries) {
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

    /** One tab of predefined screeners. */
    public record Category(String name, List<NamedScreenerQuery> scanners) {

        static Category parse(JSONObject json) throws JSONException {
            List<NamedScreenerQuery> scanners = new ArrayList<>();
            JSONArray array = json.getJSONArray("scanners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject scanner = array.getJSONObject(i);
                scanners.add(new NamedScreenerQuery(scanner.getString("name"), ScreenerQuery.parse(scanner)));
            }
            return new Category(json.getString("name"), Collections.unmodifiableList(scanners));
        }

        /** A selector (asset class key) a predefined screener runs on. */
        public record Selector(String name) {
        }

        /** What a predefined screener asks the backend for: its selectors and filters. */
        public record ScreenerQuery(List<Selector> selectors, List<Filter.FilterEntry> filters, Boolean hasFactors) {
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
                return new ScreenerQuery(Collections.unmodifiableList(selectors), Collections.unmodifiableList(filters),
                        ColumnIterator.optBoolean(json, "has_factors"));
            }
        }

        public record NamedScreenerQuery(String name, ScreenerQuery query) {
            public List<Selector> selectors() {
                return query.selectors();
            }

            public Boolean hasFactors() {
                return query.hasFactors();
            }
        }
    }
}
