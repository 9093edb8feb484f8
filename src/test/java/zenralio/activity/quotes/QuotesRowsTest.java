/*
 * Robolectric tests that use the quotes model and the QuotesSubscription directly, with no screen,
 * against StandInOrders, which is started fresh before each test and stopped after it. One test
 * loads a page from the server, one persists a page and reads it back, and one checks which rows
 * receive quote updates through a QuotesAdapter.
 */
package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import orders.StandInOrders;
import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.QuotesAdapterListener;

/**
 * The rows of a watchlist page against the stand-in server: the page's watchlists come from
 * the server when the device keeps none, edited pages are kept for the next start, and each row's
 * quote (subscribed through the page's subscription) reaches that row only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuotesRowsTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Checks up to 1500 times, sleeping 20 ms each round (about 30 s in all), and idles the main
     * looper each round so posted callbacks run. It returns quietly when time runs out, so callers
     * assert the condition themselves afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void watchlistsComeFromTheServer() throws Exception {
        // the device keeps no watchlist pages
        quotes.QuoteManager.instance().setPages(new ArrayList<>());
        QuotesSubscription subscription = new QuotesSubscription(new BaseSubscription.SubscriptionKey("quotes-fetch"), "WATCHLIST");
        // With the local page list empty, subscribing has to load the watchlists from the server.
        subscription.subscribeIfNeeded();
        waitFor(subscription::isDataLoaded);

        // Asserted here because waitFor alone does not fail on a timeout.
        assertTrue(subscription.isDataLoaded());
        QuotesModel page = subscription.pageTracker().currentPage();
        assertEquals("My Watchlist", page.name());
        // The server's default watchlist holds four contracts.
        assertEquals(4, page.contracts().size());
    }

    @Test
    public void editedPagesOutliveTheScreen() {
        zenralio.shared.persistent.UserPersistentStorage.init("demo", org.robolectric.RuntimeEnvironment.getApplication());
        quotes.QuoteManager.instance().setPages(new ArrayList<>());
        PageTracker tracker = new PageTracker("WATCHLIST");
        tracker.currentPage().addContract(new ContractDetailsBuilder(new ConidEx(756733, "ARCA"), "SPY", "STK", "SPDR S&P 500 ETF TRUST"));
        // Persisting writes the edited page to the demo user's storage, which is set up above.
        tracker.persist();

        // the stored pages are read again, as after a restart
        quotes.QuoteManager.instance().load();
        // A new tracker reads the reloaded pages, so it sees only what was persisted.
        QuotesModel page = new PageTracker("WATCHLIST").currentPage();
        assertEquals(1, page.contracts().size());
        assertEquals("SPY", ((ContractDetailsBuilder) page.contracts().get(0)).symbol());
    }

    @Test
    public void eachQuoteReachesItsOwnRow() throws Exception {
        // createPage returns a tracker whose reset() does nothing, so nothing reset would do can
        // touch the contracts added below.
        QuotesSubscription subscription = new QuotesSubscription(new BaseSubscription.SubscriptionKey("quotes-rows"), "WATCHLIST") {
            @Override
            public PageTracker createPage(String name) {
                return new PageTracker(name) {
                    @Override public void reset() {
                    }
                };
            }
        };
        QuotesModel page = subscription.pageTracker().currentPage();
        page.addContract(new ContractDetailsBuilder(new ConidEx(265598, "NASDAQ"), "AAPL", "STK", "APPLE INC"));
        page.addContract(new ContractDetailsBuilder(new ConidEx(272093, "NASDAQ"), "MSFT", "STK", "MICROSOFT CORP"));
        final List<QuoteRow> updated = new ArrayList<>();
        // The listener records each row it is told was updated.
        QuotesAdapter adapter = new QuotesAdapter(null, page, false, new QuotesAdapterListener() {
            @Override public void onRowUpdated(QuoteRow row) {
                updated.add(row);
            }

            @Override public void onAdapterChanged() {
            }
        }, subscription, "WATCHLIST") {
        };

        // The adapter's subscription is activated before the rows are subscribed, in that order.
        adapter.activateSubscription();
        subscription.subscribeRows();
        // The test waits for at least two updates, one for each real row.
        waitFor(() -> updated.size() >= 2);

        QuoteRow aapl = adapter.rows().get(0);
        QuoteRow msft = adapter.rows().get(1);
        assertEquals("AAPL", aapl.title());
        assertNotNull(aapl.getRecord());
        assertEquals("192.35", aapl.getRecord().getLastTrade());
        assertEquals("415.2", msft.getRecord().getLastTrade());
        // After the two contracts the adapter has a third, fake row, which must get no record.
        assertTrue("the fake row gets no quote", adapter.rows().get(2).isFake() && adapter.rows().get(2).getRecord() == null);
        // Both real rows must have been reported through onRowUpdated.
        assertTrue(updated.contains(aapl) && updated.contains(msft));
    }
}
