/*
 * Starts PritaToActivity from its own start intent and waits for its subscription to build an
 * address. That address must point at the TRADE_WORLDWIDE page that WebAppPages serves and carry
 * token-4. A close action sent through the page bridge must then finish the activity. setUp
 * installs the static SSO source and initializes resources and settings before the activity is
 * built, and tearDown resets that static state afterwards.
 */
package zenralio.activity.melneno.restapiwebapp.pritato;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.shared.persistent.PersistentSettings;

/** The trade-worldwide screen opens its web app signed in; the page's "close" closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PritaToActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Services are installed only when none are present, so services an earlier test in the
        // same process installed are reused.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // The lambda answers each requested type at once through onParams with the WebAppPages
        // base URL, so the built address is tied to m_pages and nothing waits on a login.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-4", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheTradeWorldwidePageAndClosesOnThePagesRequest() throws Exception {
        final PritaToActivity activity = Robolectric.buildActivity(PritaToActivity.class,
                PritaToActivity.getStartIntent(ApplicationProvider.getApplicationContext())).setup().get();
        String url = null;
        // Polls at most 1800 times with a 20 ms sleep, about 36 seconds, and idles the main looper
        // each round so posted work runs. The loop stops as soon as url() is no longer null.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().getSubscription().url();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("TRADE_WORLDWIDE")) && url.contains("sso_token=token-4"));

        activity.fragment().getSubscription().new JsBridge().sendJSON("{\"action\":\"close\"}");
        // Idling lets the bridge's posted handling of the close action run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
