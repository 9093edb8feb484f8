package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import quotemodel.PageTracker;

import quotes.QuoteManager;

import zenralio.shared.persistent.PersistentSettings;

/** Searching the user's saved watchlists for a symbol, as the search screen's quick check does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightweightSearcherTest {

    @Before
    public void saveAWatchlist() {
        Context context = ApplicationProvider.getApplicationContext();
        PersistentSettings.init(context);
        QuoteManager.instance().setPages(Collections.emptyList());
        // The watchlist screen adds a contract to its page and saves the pages on pause.
        PageTracker tracker = new PageTracker("WATCHLIST");
        PageTracker.insertContract(tracker.currentPage(),
                new ContractDetailsBuilder(new ConidEx(265598, "NASDAQ"), "AAPL", "STK", "APPLE INC"));
        tracker.persist();
        // After a restart the pages are read back from the settings file.
        PersistentSettings.init(context);
        QuoteManager.instance().load();
    }

    @Test
    public void findsSymbolsOnSavedWatchlistsByPrefix() {
        List<Boolean> results = new ArrayList<>();
        LightweightSearcher searcher = new LightweightSearcher(results::add);
        searcher.search(LightweightSearcher.SearchMode.WATCHLIST, "aap");
        searcher.search(LightweightSearcher.SearchMode.WATCHLIST, "MSF");
        searcher.search(LightweightSearcher.SearchMode.WATCHLIST, "   ");
        assertEquals(List.of(true, false, false), results);
    }
}
