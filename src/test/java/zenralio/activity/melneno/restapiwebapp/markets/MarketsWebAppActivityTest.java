/*
 * Checks the markets web app end to end. The navigation menu's MARKETS row supplies the intent,
 * and the built MarketsWebAppActivity hosts a child MarketsWebAppFragment whose web view loads the
 * MARKETS page with the token and without an account id. Two native_header JSON messages are fed
 * straight into the subscription to open its configuration mode and change the title. Back is then
 * pressed twice: the first press only closes the configuration and restores the title, the second
 * finishes the activity.
 */
package zenralio.activity.melneno.restapiwebapp.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import markets.MarketsWebAppSubscription;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;

/**
 * The navigation menu's "Markets" item opens the markets page of the stand-in server, signed
 * in and without account parameters; the page's configuration mode (opened by its native header)
 * shows the page's own title and is closed by back before back leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketsWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-3");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void theMenuItemOpensTheMarketsPageAndItsConfiguration() throws Exception {
        Intent intent = null;
        // Every row is visited and the intent of the last row tagged MARKETS is kept; rows with
        // other tags leave the current value unchanged.
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(ApplicationProvider.getApplicationContext())) {
            intent = "MARKETS".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        MarketsWebAppActivity activity = Robolectric.buildActivity(MarketsWebAppActivity.class, intent).setup().get();

        String url = null;
        // Polls up to 1500 times at 20 ms; both the child fragment and its web view may be null
        // until the activity has created them.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            MarketsWebAppFragment child = activity.fragment().childWebAppFragment();
            url = child == null || child.webView() == null ? null : shadowOf(child.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        // The token must follow the page URL directly as the first query parameter, and no acctId
        // may appear anywhere in the URL.
        assertTrue(url, url.startsWith(m_pages.pageUrl("MARKETS") + "?sso_token=token-3"));
        assertFalse(url, url.contains("acctId"));

        MarketsWebAppFragment fragment = activity.fragment().childWebAppFragment();
        MarketsWebAppSubscription subscription = fragment.subscription();
        // The first message opens the configuration menu as a full-screen frame. The second gives
        // the title the fragment is expected to show while the menu is open.
        subscription.onJsonMessage(new JSONObject("{\"action\":\"native_header\",\"data\":{\"type\":\"configure_menu\",\"full_screen_frame\":true}}"));
        subscription.onJsonMessage(new JSONObject("{\"action\":\"native_header\",\"data\":{\"type\":\"version\",\"version\":\"Edit markets\"}}"));
        // The effects of the messages are checked only after the main looper is idled, which runs
        // whatever the messages posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscription.configMenuModel().isConfigurationOpen());
        assertEquals("Edit markets", fragment.getTitle());

        // The first back press must be taken by the open configuration. It closes the
        // configuration, the title falls back to "Markets" and the activity keeps running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(subscription.configMenuModel().isConfigurationOpen());
        assertFalse(activity.isFinishing());
        assertEquals("Markets", fragment.getTitle());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
