package zenralio.impact.contractdetails3.sections.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.restapiwebapp.WebAppActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/**
 * From the start: the web sections of the "3" details that the server describes (qd_sections.json
 * of the stand-in) are sections of a watchlist stock's details: the mono widgets in the overview (the
 * record names its widgets), hot news, company news and the events calendar in the news tab, impact in
 * the fundamentals tab; each loads its page for the contract under its title; company news's link opens its
 * "more" page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetails3WebSectionsTest {
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void tearDown() {
        if (m_main != null) {
            m_main.get().finish();
            m_main.pause().stop().destroy();
        }
        SessionManager.instance().logout();
    }

    @Test
    public void describedWebSectionsLoadTheirPagesForTheContract() throws Exception {
        WebAppPages pages = WebAppPages.startDefault();
        m_main = demoWatchlist();
        ActivityController<ContractDetailsActivity4> details = tslaDetails(m_main.get());
        String lens = pages.pageUrl("IMPACT_LENS");

        assertPage(details.get(), "MONO", "Widgets", lens + "/mono/76792991", "widgets=chart.news");
        ((TabLayout) details.get().findViewById(R.id.cd4_tabs)).getTabAt(1).select();
        assertPage(details.get(), "HOT_NEWS", "Hot news", lens + "/hotnews/76792991", "embedded=1");
        // company news has a "more" page: the header's link opens it on the web-app page screen
        assertPage(details.get(), "NEWS_WEBAPP", "Company news", lens + "/news/76792991", "from=CD").getView().findViewById(R.id.section_link).performClick();
        assertEquals(pages.pageUrl("NEWS") + "/76792991", loadedPage(shadowOf(details.get()).getNextStartedActivityForResult().intent));
        assertPage(details.get(), "CALENDAR_WEBAPP", "Events calendar", pages.pageUrl("CALENDAR") + "/events/76792991", "conid=76792991");
        ((TabLayout) details.get().findViewById(R.id.cd4_tabs)).getTabAt(2).select();
        assertPage(details.get(), "IMPACT_WEBAPP", "Impact", lens + "/impact/76792991", "acctId=unsupported");
        details.get().finish();
        details.pause().stop().destroy();
    }

    /** The demo user's main screen (from the login) on the watchlist of the stand-in's data. */
    public static ActivityController<RootContainerActivity> demoWatchlist() throws Exception {
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        return Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
    }

    /** The details that a tap on the watchlist's TSLA row opens. */
    public static ActivityController<ContractDetailsActivity4> tslaDetails(RootContainerActivity main) throws Exception {
        QuotesFragmentTest.tapRow(main, "TSLA|");
        return Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
    }

    /** The page (without its query) that the web-app page screen of the intent loads, once it loads it. */
    public static String loadedPage(Intent intent) throws InterruptedException {
        assertEquals(WebAppActivity.class.getName(), intent.getComponent().getClassName());
        WebAppActivity screen = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        String[] url = new String[1];
        assertTrue(LoginTestSupport.waitFor(() -> screen.fragment().webView() != null
                && (url[0] = shadowOf(screen.fragment().webView()).getLastLoadedUrl()) != null));
        screen.finish();
        return url[0].split("\\?")[0];
    }

    private static ContractDetailsWebappFragment<?> assertPage(ContractDetailsActivity4 details, String name, String title, String page, String param)
            throws InterruptedException {
        ContractDetailsWebappFragment<?>[] section = new ContractDetailsWebappFragment<?>[1];
        assertTrue(name, LoginTestSupport.waitFor(() -> {
            for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
                Fragment f = tab.getChildFragmentManager().findFragmentByTag("cd4_section_" + name);
                if (f instanceof ContractDetailsWebappFragment && ((ContractDetailsWebappFragment<?>) f).webView() != null
                        && shadowOf(((ContractDetailsWebappFragment<?>) f).webView()).getLastLoadedUrl() != null) {
                    section[0] = (ContractDetailsWebappFragment<?>) f;
                }
            }
            return section[0] != null;
        }));
        String url = shadowOf(section[0].webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page + "?") && url.contains(param));
        assertEquals(title, ((TextView) section[0].getView().findViewById(R.id.section_title)).getText().toString());
        return section[0];
    }
}
