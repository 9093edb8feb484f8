/*
 * Checks the contract-details news section built from a one-section JSON config with id CD_NEWS.
 * setUp points the SSO parameter manager at the session's SSO request, empties its cache and loads
 * the config. The tests log in and make a NewsWebAppSectionSubscription for conid 265598. They
 * drive it either directly, covering readiness, URL, page fetch and the signed-out failure, or
 * through a RestWebAppSectionView whose host hands back that subscription. tearDown logs out so no
 * session reaches the next test.
 */
package zenralio.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.Record;
import melneno.OrderMessageDialog;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.fyi.NotificationActivityTestAccess;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSectionView;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSection;

/**
 * The contract details news section (its web app described by qd_sections.json): it subscribes only
 * once it may load and knows its contract, then loads its page signed in from the web-app host with
 * the contract in the page's path, opened from contract details ("CD") and not closable; a failed
 * SSO request hides its "more" link. The section's "more" link shows only while it is expanded.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsWebAppSectionTest {
    private PersistentSection m_section;

    @Before
    public void setUp() throws Exception {
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        // Clearing the cached SSO parameters makes the first load ask the session for fresh ones.
        RestWebAppSsoParamsMgr.clear();
        SessionManager.setContext(RuntimeEnvironment.getApplication());
        // relUrl holds a {conid} placeholder; with baseUrl /webapp and conid 265598 the page path
        // becomes /webapp/CD_NEWS/265598.
        OrderMessageDialog.initFromJson("{\"sections\":[{\"id\":\"CD_NEWS\",\"name\":\"News\",\"page\":\"cd_news\","
                + "\"baseUrl\":\"/webapp\",\"relUrl\":\"CD_NEWS/{conid}\",\"moreUrl\":\"NEWS\"}]}", new utils.ScrollLogger("test"));
        m_section = PersistentSection.find("CD_NEWS");
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void sectionLoadsItsPageSignedInOnceItKnowsItsContract() throws Exception {
        NotificationActivityTestAccess.login();
        Record record = new Record(new ConidEx(265598, "SMART"));
        NewsWebAppSectionFactory.NewsWebAppSectionSubscription sub =
                new NewsWebAppSectionFactory.NewsWebAppSectionSubscription(m_section, false, record);
        sub.setConid(265598);
        sub.onContractDetails(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(265598, "SMART")));
        // The second constructor argument is false and auto-load is still off, so a known contract
        // alone is not enough.
        assertFalse("not loaded while collapsed", sub.isReadyToSubscribe());
        sub.setAutoLoad(true);
        // With auto-load on, clearing the conid alone must make it unready again.
        sub.setConid(null);
        assertFalse("no page without its contract", sub.isReadyToSubscribe());
        sub.setConid(265598);
        assertTrue(sub.isReadyToSubscribe());

        sub.subscribe(true);
        assertTrue(LoginTestSupport.waitFor(() -> sub.url() != null));
        String url = sub.url();
        // Expected shape: the web-app host's base URL, then the config's baseUrl and relUrl with
        // the conid filled in, then the SSO token as the first query parameter.
        assertTrue(url, url.startsWith(WebAppPages.running.baseUrl() + "/webapp/CD_NEWS/265598?sso_token="));
        assertTrue(url, url.contains("closable=0") && url.contains("from=CD"));
        assertTrue(sub.isSsoAllowed());
        // The URL is fetched over real HTTP, so the page server must be running and must accept
        // the token.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("CD_NEWS"));
        sub.unsubscribe();

        // signed out: the SSO request fails, the section's "more" link is no longer offered
        SessionManager.instance().logout();
        // Cleared again so the signed-in run's cached parameters cannot be reused by the second
        // subscription.
        RestWebAppSsoParamsMgr.clear();
        NewsWebAppSectionFactory.NewsWebAppSectionSubscription signedOut =
                new NewsWebAppSectionFactory.NewsWebAppSectionSubscription(m_section, true, record);
        signedOut.setConid(265598);
        signedOut.onContractDetails(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(265598, "SMART")));
        signedOut.subscribe(true);
        // The SSO request fails asynchronously; isSsoAllowed turning false is what hides the more
        // link, and no URL is ever built.
        assertTrue(LoginTestSupport.waitFor(() -> !signedOut.isSsoAllowed()));
        assertEquals(null, signedOut.url());
    }

    @Test
    public void moreLinkShowsWhileTheSectionIsExpanded() throws Exception {
        NotificationActivityTestAccess.login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        NewsWebAppSectionFactory.NewsWebAppSectionSubscription sub = new NewsWebAppSectionFactory.NewsWebAppSectionSubscription(
                m_section, false, new Record(new ConidEx(265598, "SMART")));
        sub.setConid(265598);
        sub.onContractDetails(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(265598, "SMART")));
        ContractDetailsHost host = new ContractDetailsHost() {
            @Override
            public Sections getSubscription() {
                // The host answers only for CD_NEWS; any other section gets null.
                return section -> section == m_section ? sub : null;
            }

            @Override
            public CharSequence headerTitle() {
                return "AAPL";
            }
        };
        RestWebAppSectionView view = new RestWebAppSectionView(m_section, container, host, null, 0);
        // The header, show_more_link included, is added to the container, so it can be looked up
        // there.
        view.createHeader("News");
        TextView more = container.findViewById(R.id.show_more_link);
        assertEquals(View.GONE, more.getVisibility());

        // true means expanded: the section subscribes and the more link shows.
        view.onLoadTriggered(true);
        assertTrue("expanding loads the section", sub.isSubscribed());
        assertEquals(View.VISIBLE, more.getVisibility());
        // Waiting for the URL lets the load finish before the section is collapsed.
        assertTrue(LoginTestSupport.waitFor(() -> sub.url() != null));

        view.onLoadTriggered(false);
        assertEquals(View.GONE, more.getVisibility());
        assertTrue("collapsing keeps the page", sub.isSubscribed());
    }
}
