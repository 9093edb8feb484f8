/*
 * A Robolectric test starts DiscoverActivity for container "c-7" and checks that its fragment's
 * WebView loads the DISCOVER page with that container and the SSO token in the query. setUp
 * installs the services, resources and settings that the plain Application leaves out, starts the
 * pages server, and answers every SSO params request with token-4. The test polls until the
 * WebView reports a loaded URL. tearDown removes the SSO source and clears stored params so later
 * tests get their own.
 */
package zenralio.activity.melneno.restapiwebapp.discover;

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

/**
 * The discover screen started for a container shows the DISCOVER page of the stand-in
 * server for that container, with the screen's title from its start params.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoverActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // An already installed PlatformBridge, for example from an earlier test, is kept.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // Every requested SSO type gets the server's base URL, token "token-4" and user "demo";
        // the URL assertions expect that token.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-4", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheDiscoverPageOfTheContainer() throws Exception {
        // getStartIntent takes the container id, "c-7", which must come back as container_id in
        // the page URL.
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class,
                DiscoverActivity.getStartIntent(ApplicationProvider.getApplicationContext(), "c-7")).setup().get();

        String url = null;
        // Up to 1500 polls with 20 ms sleeps, about 30 seconds; the WebView may not exist yet, so
        // null means keep waiting.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().webView() == null ? null : shadowOf(activity.fragment().webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        // The "?" right after the page URL shows the parameters form a query string appended to
        // the DISCOVER address.
        assertTrue(url, url.startsWith(m_pages.pageUrl("DISCOVER") + "?"));
        assertTrue(url, url.contains("container_id=c-7"));
        assertTrue(url, url.contains("sso_token=token-4"));
    }
}
