/*
 * Checks how screener JSON replies are parsed, using fixed strings as input. The first test builds
 * a ScreenerCatalog and looks up filters by code and asset classes by region and class. The second
 * parses a saved-screener list and one screener's details, including the screener type derived
 * from them. The third checks how a clashing screener name is given a number.
 */
package selvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import logging.Logger;
import qc.SavedScreener;
import qc.ScreenerDetails;
import utils.ScrollLogger;

/**
 * The screener catalog and saved-screener replies as the backend client parses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenerCatalogTest {
    private static final Logger LOG = new ScrollLogger("ScreenerCatalogTest");

    /**
     * One scanner S1 and one range filter F1 in group Price with codes priceAbove and priceBelow.
     * The single asset class STK.US also names F9, which is absent from filters, and its locations
     * nest L2 inside L1.
     */
    private static final String CATALOG = "{"
            + "\"scanners\":[{\"id\":\"S1\",\"columns\":[]}],"
            + "\"filter_groups\":[\"Price\"],"
            + "\"filters\":[{\"id\":\"F1\",\"group_name\":\"Price\",\"type\":\"range\",\"code\":\"priceAbove\","
            + "\"code2\":\"priceBelow\",\"columns\":[],\"validation\":\"number\"}],"
            + "\"asset_classes\":[{\"selector\":\"STK.US\",\"asset_class\":\"STK\",\"asset_class_name\":\"Stocks\","
            + "\"region\":\"US\",\"region_name\":\"United States\",\"filters\":[\"F1\",\"F9\"],\"scanners\":[\"S1\"],"
            + "\"locations\":[{\"filter\":\"L1\",\"code\":\"STK.US\",\"locations\":[{\"filter\":\"L2\",\"code\":\"STK.US.MAJOR\"}]}]}],"
            + "\"default_columns\":[{\"asset_class\":\"STK\",\"head\":[],\"tail\":[]}]"
            + "}";

    @Test
    public void catalogResolvesFiltersAndAssetClasses() throws Exception {
        ScreenerCatalog catalog = new ScreenerCatalog(new JSONObject(CATALOG), LOG);

        Filter.FilterDefinition filter = catalog.findFilter("priceAbove");
        assertEquals("F1", filter.getId());
        assertEquals(Filter.Type.RANGE, filter.type());
        // Both codes of a range filter find the same definition object.
        assertSame(filter, catalog.findFilter("priceBelow"));
        assertNull(catalog.findFilter("unknown"));

        // Lookup takes the region first and then the asset class.
        ScreenerCatalog.AssetClassSelector selector = catalog.getAssetClass("US", "STK");
        // The unknown filter id F9 is dropped; the location tree is flattened in order.
        assertEquals(1, selector.getFilters().size());
        assertEquals(Arrays.asList("L1", "L2"), catalog.getScreenerAssetClassKeys("STK.US"));
        assertEquals("STK.US", selector.getScreenerType().getSelector());
    }

    @Test
    public void savedListAndDetailsParse() throws Exception {
        List<SavedScreener> list = SavedScreener.parseList(new JSONObject(
                "{\"scanners\":[{\"id\":\"1\",\"name\":\"Movers\",\"timestamp\":5}]}"));
        assertEquals("Movers", list.get(0).getName());
        assertEquals(5L, list.get(0).getTimestamp());

        ScreenerDetails details = new ScreenerDetails(new JSONObject("{\"name\":\"Movers\",\"selector\":\"STK.US\","
                + "\"filters\":[{\"id\":\"priceAbove\",\"value\":\"10\"}],\"factors\":[{\"id\":\"price\",\"weight\":-1}],"
                + "\"sort_fields\":[\"price\"]}"));
        // These details carry factors and sort_fields, and the type expected from them is
        // MULTI_SORT.
        assertEquals(ScreenerType.MULTI_SORT, ScreenerType.Companion.fromDetails(details));
        assertEquals("10", details.getFilters().get(0).getValue());
        // A negative factor weight is kept as -1, not dropped or clamped.
        assertEquals(-1, details.getFactors().get(0).getWeight());
    }

    @Test
    public void newNameGetsFirstFreeNumber() {
        // "Movers", "Movers (1)" and "Movers (3)" are taken, so the first free number is 2, not
        // one past the highest. "Gainers" clashes with nothing and comes back unchanged.
        List<SavedScreener> saved = Arrays.asList(new SavedScreener("1", "Movers", 1),
                new SavedScreener("2", "Movers (1)", 2), new SavedScreener("3", "Movers (3)", 3));
        assertEquals("Movers (2)", ScreenerNameUtils.uniqueScreenerName("Movers", saved));
        assertEquals("Gainers", ScreenerNameUtils.uniqueScreenerName("Gainers", saved));
    }
}
