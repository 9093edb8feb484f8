package zenralio.activity.melneno.restapiwebapp.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * Ads: the ads fragment asks the links service for the ad manager page and opens it signed in,
 * with the ad's capability and size behind "#" (never sent to the server) and the user's name header.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-ads");
        // what TwsApp installs at start: the platform (the ad's size is read from its display) and
        // the session (the page gets the user's name)
        if (BaseTwsPlatform.getInstance() == null) {
            BaseTwsPlatform.attach(ApplicationProvider.getApplicationContext());
        }
        if (utils.AppSessionFacade.delegate == null) {
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensTheAdPageWithItsSizeInTheFragment() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        AdsFragment fragment = new AdsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        String url = null;
        for (int i = 0; i < 150 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(m_pages.lastRequest("/links"), m_pages.lastRequest("/links").contains("type=ADS_MANAGER"));
        assertTrue(url, url.startsWith(m_pages.pageUrl("ADS_MANAGER") + "#?sso_token=token-ads"));
        assertTrue(url, url.contains("&capability=gQ%3D%3D") && url.endsWith("&size=640x200"));
        assertTrue(shadowOf(fragment.webView()).getLastAdditionalHttpHeaders().containsKey("X-Username"));
    }
}
