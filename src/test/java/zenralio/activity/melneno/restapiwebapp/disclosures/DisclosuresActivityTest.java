package zenralio.activity.melneno.restapiwebapp.disclosures;

import static org.junit.Assert.assertEquals;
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
 * J111: the disclosures screen opens the DISCLOSURES web app at the asked page, signed in, with
 * the "Disclosure" title when none is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisclosuresActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-10", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheAskedDisclosurePageSignedIn() throws Exception {
        DisclosuresActivity activity = Robolectric.buildActivity(DisclosuresActivity.class,
                DisclosuresActivity.getStartIntent(ApplicationProvider.getApplicationContext(), "options", null, null)).setup().get();
        String url = null;
        for (int i = 0; i < 300 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().getSubscription().url();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("DISCLOSURES") + "/options") && url.contains("sso_token=token-10"));
        assertEquals(AndroidResources.getString(zenralio.app.R.string.DISCLOSURE), activity.getTwsToolbar().getTitleText().toString());
    }
}
