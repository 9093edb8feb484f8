/*
 * Robolectric test that opens IAInvestActivity on the INVEST page URL and waits for its WebView to
 * load that page. It then feeds the subscription's JsBridge an invest message and checks the
 * ACTION_VIEW intent the app starts. setUp wires the platform services, resources and settings,
 * starts the page server, and installs an SSO params source that answers each request with the
 * server's base URL and token token-2. tearDown removes that source and clears stored params so
 * later tests start without them.
 */
package zenralio.impact.explore.iainvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import zenralio.shared.web.WebAppParams;

/**
 * The invest screen shows the invest page of its start params; the page's "invest" message
 * starts the invest flow, the portal opened signed in with the chosen model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IAInvestActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // The source answers synchronously by calling onParams with a holder of the requested
        // type. Each SSO request passed to it therefore gets the page server's base URL, token
        // token-2 and user demo.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-2", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void theInvestMessageOpensThePortalWithTheModel() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IAInvestActivity.class);
        // The test relies on the activity reading its WebAppParams under this extra key; only the
        // base URL is set, pointing at the server's INVEST page.
        intent.putExtra("zenralio.activity.webapp.url.data", new WebAppParams().setBaseUrl(m_pages.pageUrl("INVEST")));
        IAInvestActivity activity = Robolectric.buildActivity(IAInvestActivity.class, intent).setup().get();
        String url = null;
        // Waits at most 1500 × 20 ms, about 30 seconds, idling the main looper on each pass so the
        // fragment's queued loading can run. The check below passes String.valueOf(url) so a
        // timeout reports "null" rather than failing on a null message.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().webView() == null ? null : shadowOf(activity.fragment().webView()).getLastLoadedUrl();
        }
        assertTrue(String.valueOf(url), url != null && url.startsWith(m_pages.pageUrl("INVEST")));

        // What the page's script sends through the JavaScript bridge.
        activity.fragment().getSubscription().new JsBridge().sendJSON("{\"action\":\"invest\",\"data\":{\"model\":\"growth\"}}");
        // Idles the main looper so any work the bridge call queued has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        String portal = opened.getDataString();
        // token-2 comes from the SSO source installed in setUp, and model=growth comes from the
        // message's data.
        assertTrue(portal, portal.startsWith(m_pages.baseUrl() + "/sso/PORTAL?token=token-2"));
        assertTrue(portal, portal.contains("model=growth"));
    }
}
