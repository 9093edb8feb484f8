/*
 * Runs the news language report against the stub web server started with token "token-102", with
 * user storage opened for "demo". A report to a path with no page fails and leaves a retry timer.
 * A new report clears that timer at once, and a report to the root path stores the app language
 * and reaches the default-search URL with the token. A second failed answer replaces the first
 * retry timer, and the thread of the first one ends.
 */
package zenralio.shared.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.WebAppPages;
import utils.TimerThread;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Searchable news: the app reports its language to the user's default saved news search over
 * SSO; an answer stores the reported language in the user's settings, a failure schedules the
 * retry, which a new report cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableNewsRemoteAPITest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-102");
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        // Clears the user's news language so each test starts without one.
        UserPersistentStorage.instance().setNewsLanguage(null);
    }

    @After
    public void tearDown() {
        // Any pending retry is cancelled first, so no timer outlives the test into the next one.
        SearchableNewsRemoteAPI.cancelRetryTimer();
        UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
        WebAppTestSupport.stop();
    }

    @Test
    public void theLanguageReportIsStoredOrRetried() throws Exception {
        SearchableNewsRemoteAPI.restartReporting(m_pages.baseUrl() + "/nothing/");
        // The report runs off the test thread, so this polls up to 1500 times 20 ms, 30 seconds in
        // all, for the retry timer to appear.
        for (int i = 0; i < 1500 && SearchableNewsRemoteAPI.getRetryTimerRef().get() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("a failed report is retried later", SearchableNewsRemoteAPI.getRetryTimerRef().get());
        assertNull(UserPersistentStorage.instance().getNewsDefaultLanguage());

        SearchableNewsRemoteAPI.restartReporting(m_pages.baseUrl() + "/");
        // Checked straight after the call with no waiting, so the cancel happens inside
        // `restartReporting` itself.
        assertNull("a new report cancels the pending retry", SearchableNewsRemoteAPI.getRetryTimerRef().get());
        for (int i = 0; i < 1500 && UserPersistentStorage.instance().getNewsDefaultLanguage() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(LanguageUtil.getLanguage(), UserPersistentStorage.instance().getNewsDefaultLanguage());
        assertTrue(m_pages.requests.contains("/tws.proxy/news2/mysearches/default?token=token-102"));
        assertNull(SearchableNewsRemoteAPI.getRetryTimerRef().get());
    }

    @Test
    public void aSecondFailedReportStopsTheFirstRetryTimer() throws Exception {
        // Feeds a failure straight into the callback, with no request made; the second call must
        // stop the first timer, which `join` waits up to 2 seconds for.
        new SearchableNewsRemoteAPI.SearchableNewsLanguageCallback(m_pages.baseUrl() + "/", true).onResult("down");
        final TimerThread first = SearchableNewsRemoteAPI.getRetryTimerRef().get();
        new SearchableNewsRemoteAPI.SearchableNewsLanguageCallback(m_pages.baseUrl() + "/", true).onResult("down");
        first.join(2000);
        assertFalse("the replaced retry timer ends", first.isAlive());
    }
}
