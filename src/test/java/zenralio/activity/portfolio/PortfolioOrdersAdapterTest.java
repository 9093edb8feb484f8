/*
 * Puts four orders into a live orders table's portfolio state, wraps the table in the adapter with
 * a search listener, and checks the adapter's sorted rows after each sort pick and each search
 * text. The test changes the order through updateSortType and the search through m_search followed
 * by refreshRows, then reads the rows back with symbols. m_search is the only state that the
 * listener and the test share.
 */
package zenralio.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brarovia.FieldTags;
import liveorders.LiveOrdersTable;
import liveorders.PortfolioOrder;
import messages.MessageType;
import orders.OrderEntry;
import portfolio.PortfolioState;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.orders.PortfolioOrdersSortType;
import zenralio.shared.persistent.PersistentSettings;

/** The portfolio's orders table sorts its working orders by the user's pick and keeps the orders a
 * local search names (by any of its words, as a prefix of the order's or its attached orders' symbols). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioOrdersAdapterTest {

    /**
     * A one-element array lets the anonymous listener read a text that the test changes later; an
     * empty string turns local search off.
     */
    private final String[] m_search = { "" };

    @Test
    public void sortsByThePickAndKeepsTheSearchedOrders() {
        // Guarded so that a settings instance set up by an earlier test in the same run is kept.
        if (PersistentSettings.instance == null) {
            PersistentSettings.init(RuntimeEnvironment.getApplication());
        }
        // The orders go straight into the table's state map, keyed by order id, with no server
        // involved.
        LiveOrdersTable table = new LiveOrdersTable(null, null);
        PortfolioState.Orders orders = ((PortfolioState) table.getState()).getOrders();
        // The ids are put in the order 1 to 4, and the first expected listing is the exact reverse
        // of that.
        orders.put("1", order("1", null, "AAPL", "B", "Submitted"));
        orders.put("2", order("2", null, "MSFT", "S", "Inactive"));
        orders.put("3", order("3", null, "IBM", "S", "PreSubmitted"));
        // a bracket on IBM whose attached order is on another instrument: found by that symbol too
        orders.put("4", order("4", "3", "TSLA", "B", "Submitted"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy returns the activity for getActivity and null for every other method, so the
        // adapter may only rely on calls whose result is an object or void; a primitive return
        // would fail on unboxing null.
        BaseActivityCallbacks callbacks = (BaseActivityCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BaseActivityCallbacks.class }, (proxy, method, args) ->
                        "getActivity".equals(method.getName()) ? activity : null);
        // Search mode is on whenever the text is non-empty.
        PortfolioOrdersAdapter adapter = new PortfolioOrdersAdapter(callbacks, table, new PortfolioOrdersAdapter.SearchListener() {
            @Override public boolean isLocalSearchModeEnabled() { return !m_search[0].isEmpty(); }
            @Override public String currentLocalSearchText() { return m_search[0]; }
        });

        assertEquals(Arrays.asList("TSLA", "IBM", "MSFT", "AAPL"), symbols(adapter));
        // MOST_RECENT is already the current pick, so the call reports no change (false); a
        // different pick reports true.
        assertFalse(adapter.updateSortType(PortfolioOrdersSortType.MOST_RECENT));
        assertTrue(adapter.updateSortType(PortfolioOrdersSortType.ALPHABETICAL_SYMBOL));
        assertEquals(Arrays.asList("AAPL", "IBM", "MSFT", "TSLA"), symbols(adapter));
        adapter.updateSortType(PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED);
        assertEquals(Arrays.asList("TSLA", "MSFT", "IBM", "AAPL"), symbols(adapter));
        // working orders first, then inactive ones; equal ranks keep the most recent first
        adapter.updateSortType(PortfolioOrdersSortType.ORDER_STATUS);
        // TSLA (4), IBM (3) and AAPL (1) are Submitted or PreSubmitted and keep newest-first
        // order, while MSFT, which is Inactive, goes last.
        assertEquals(Arrays.asList("TSLA", "IBM", "AAPL", "MSFT"), symbols(adapter));
        adapter.updateSortType(PortfolioOrdersSortType.SELLS_BUYS);
        // Sells IBM (3) and MSFT (2) come first, then buys TSLA (4) and AAPL (1), each group
        // newest first.
        assertEquals(Arrays.asList("IBM", "MSFT", "TSLA", "AAPL"), symbols(adapter));
        adapter.updateSortType(PortfolioOrdersSortType.BUYS_SELLS);
        assertEquals(Arrays.asList("TSLA", "AAPL", "IBM", "MSFT"), symbols(adapter));

        // The double space splits into the words "ms" and "aa". Only two rows are expected, so an
        // empty piece matches nothing. They come in BUYS_SELLS order: AAPL (a buy) before MSFT (a
        // sell).
        m_search[0] = "ms  aa";
        // The listener's text is read again only here; without this call the rows would stay
        // filtered by the old text.
        adapter.refreshRows();
        assertEquals(Arrays.asList("AAPL", "MSFT"), symbols(adapter));
        m_search[0] = "ts";
        adapter.refreshRows();
        // "ts" matches TSLA, and IBM is kept because its order 3 has TSLA attached; the buy TSLA
        // still sorts first.
        assertEquals(Arrays.asList("TSLA", "IBM"), symbols(adapter));
        // the attached order is marked as such
        assertTrue(((PortfolioOrder) adapter.getSortedRows().get(0)).isChild());
    }

    /**
     * Every row is cast to PortfolioOrder, so any other row type would throw ClassCastException.
     */
    private static List<String> symbols(PortfolioOrdersAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Object row : adapter.getSortedRows()) {
            out.add(((PortfolioOrder) row).getSymbol());
        }
        return out;
    }

    /**
     * Builds an "LO" message with the id, symbol, side and status, and adds the parent id only for
     * attached orders.
     */
    private static OrderEntry order(String id, String parentId, String symbol, String side, String status) {
        MessageType m = new MessageType("LO").put(FieldTags.ORDER_ID, id).put(FieldTags.SYMBOL, symbol)
                .put(FieldTags.SIDE, side).put(FieldTags.ORDER_STATUS, status);
        if (parentId != null) {
            m.put(OrderEntry.PARENT_ORDER_ID, parentId);
        }
        return new OrderEntry(m);
    }
}
