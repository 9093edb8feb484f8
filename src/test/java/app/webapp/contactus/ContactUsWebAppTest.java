package app.webapp.contactus;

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

import zenralio.shared.persistent.PersistentSettings;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;
import stubs.server.WebAppPages;

/**
 * Contact us: the page address comes from the links service of the stand-in web-app
 * server, and the page is opened with the SSO token and the context, app type and master-account
 * parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsWebAppTest {

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new SsoParamsHolder(type, m_pages.baseUrl(), "token-7", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheLinkedPageWithSsoAndContactParameters() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        ContactUsFragment fragment = new ContactUsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The links answer arrives on a background thread; the page is loaded on the main thread.
        String url = null;
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(m_pages.lastRequest("/links"), m_pages.lastRequest("/links").contains("type=CONTACT_US"));
        assertTrue(url, url.startsWith(m_pages.pageUrl("CONTACT_US") + "?"));
        assertTrue(url, url.contains("sso_token=token-7"));
        assertTrue(url, url.contains("context=") && url.contains("ibkrType=") && url.contains("isMaster=0"));
    }
}
