package zenralio.activity.melneno.restapiwebapp.discover;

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

import app.resources.AndroidResources;
import zenralio.shared.persistent.PersistentSettings;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;
import stubs.server.WebAppPages;

/**
 * Discover: the discover page linked by the stand-in server opens for the container it was
 * asked for, with the font size and SSO token in its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        // What the app's start does (TwsApp is not the application here).
        AndroidResources.resources = ApplicationProvider.getApplicationContext().getResources();
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new SsoParamsHolder(type, m_pages.baseUrl(), "token-9", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheDiscoverPageForItsContainer() throws Exception {
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(DiscoverFragment.createArguments("c-42"));
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The links answer arrives on a background thread; the page is loaded on the main thread.
        String url = null;
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("DISCOVER") + "?"));
        assertTrue(url, url.contains("sso_token=token-9"));
        assertTrue(url, url.contains("container_id=c-42"));
        assertTrue(url, url.contains("font_size="));
    }
}
