package app.contracts.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import app.contracts2.ContractSection;
import contract.BriteZa;
import contractselect.SelectorModel;
import utils.ItemList;
import zenralio.activity.login.LoginTestSupport;

/**
 * The selector's option mode (the selector as the contract search makes it, SelectorModel over
 * OptionOrderState): after an option pick it asks the expiry's strikes and takes the middle one,
 * then the option of that strike and right; both answers are kept, so asking again is answered at
 * once. A symbol without options ends in the server's error, shown to the owner.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderStateTest {

    private final List<String> m_shown = new ArrayList<>();
    private SelectorModel m_selector;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        m_selector = new SelectorModel(new Owner());
        ContractSection section = ContractSection.create(265598, "AAPL", "Apple Inc", "NASDAQ", "OPT:SMART:USD:265598");
        m_selector.onContractReceived(section, section.getContracts().get(0), true, BriteZa.QuickAddToWatchlist.NONE);
        m_selector.setExpiry("20270219");
        m_selector.setRight("Call");
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void strikesThenTheOptionAreAskedOnceAndKept() throws Exception {
        assertTrue(m_selector.usesSubscription());
        m_selector.setSymbol("AAPL");
        m_selector.restartRequest();
        assertNull(m_selector.resolveStrike());
        assertTrue(LoginTestSupport.waitFor(() -> m_selector.resolveStrike() != null));
        ItemList strikes = m_selector.getDisplayedPrices();
        assertEquals(7, strikes.size());
        assertEquals(strikes.get(3), m_selector.resolveStrike());

        m_selector.retryQuote();
        assertNull(m_selector.getSelectedOption());
        assertTrue(LoginTestSupport.waitFor(() -> m_selector.getSelectedOption() != null));
        // the call of the middle strike (the stand-in numbers a leg underlying * 100 + 2 * strike index + side)
        assertEquals(265598 * 100 + 6, m_selector.getSelectedOption().getItem().getConid());
        assertNull(m_selector.statusMessage);

        m_selector.retryQuote();
        assertNotNull(m_selector.getSelectedOption());
        m_selector.restartRequest();
        assertEquals(strikes.get(3), m_selector.resolveStrike());
    }

    @Test
    public void aSymbolWithoutOptionsShowsTheServersError() throws Exception {
        m_selector.setSymbol("ZZQX");
        m_selector.restartRequest();
        assertTrue(LoginTestSupport.waitFor(m_selector::isNoStrike));
        assertNull(m_selector.resolveStrike());
        assertEquals("no options for ZZQX", m_selector.statusMessage);
        assertEquals(List.of("no options for ZZQX"), m_shown);
    }

    private class Owner implements BriteZaListener {
        @Override public void onRefreshRequested() { }
        @Override public void onCancel() { }
        @Override public void onClear() { }
        @Override public void onSearch(String query) { m_shown.add(query); }
        @Override public void onSymbolChosen(String symbol, String exchange) { }
        @Override public void onItemSelected(ContractSelectedParcelable parcelable) { }
        @Override public void onItemsSelected(ContractSelectedParcelable[] parcelables) { }
        @Override public void onQuickAdd(BriteZa.QuickAddToWatchlist action) { }
        @Override public void onQuickAddAll(List actions, BriteZa.QuickAddToWatchlist action) { }
        @Override public void onSearchResult(String requestQuery, String requestId, List results, List typeResults, String redirect) { }
    }
}
