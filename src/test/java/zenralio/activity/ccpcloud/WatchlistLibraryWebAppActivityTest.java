package zenralio.activity.ccpcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.persistent.PersistentSettings;

/**
 * J32: the watchlist menu's "Manage watchlists" screen opens the cloud watchlist library web app:
 * its page (the WATCHLIST_LIBRARY link of the stand-in web-app server) loads with the user's SSO
 * session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchlistLibraryWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-1", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheLibraryPage() throws Exception {
        Intent intent = WatchlistLibraryWebAppActivity.createIntent(ApplicationProvider.getApplicationContext(),
                WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER);
        WatchlistLibraryWebAppActivity activity = Robolectric.buildActivity(WatchlistLibraryWebAppActivity.class, intent).setup().get();

        String url = null;
        for (int i = 0; i < 250 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().webView() == null ? null : shadowOf(activity.fragment().webView()).getLastLoadedUrl();
        }
        assertTrue(String.valueOf(url), url != null && url.startsWith(m_pages.pageUrl("WATCHLIST_LIBRARY")));
        assertTrue(url, url.contains("sso_token=token-1"));
    }
}
