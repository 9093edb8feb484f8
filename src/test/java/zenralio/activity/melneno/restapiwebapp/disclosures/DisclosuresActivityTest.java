/*
 * A Robolectric test starts DisclosuresActivity for the "options" page, with the other two start
 * arguments null, and checks the loaded URL and the toolbar title.
 * WebAppTestSupport.start("token-10") installs the services and makes every SSO params request
 * answer with token-10, and stop() removes that source afterwards. The test polls the fragment's
 * subscription for its URL, then expects the DISCLOSURE string as the title since no title is
 * passed.
 */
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

import app.resources.AndroidResources;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;

/**
 * The disclosures screen opens the DISCLOSURES web app at the asked page, signed in, with
 * the "Disclosure" title when none is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisclosuresActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-10");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensTheAskedDisclosurePageSignedIn() throws Exception {
        DisclosuresActivity activity = Robolectric.buildActivity(DisclosuresActivity.class,
                DisclosuresActivity.getStartIntent(ApplicationProvider.getApplicationContext(), "options", null, null)).setup().get();
        String url = null;
        // Up to 1800 polls with 20 ms sleeps, about 36 seconds; url() stays null until the
        // subscription has built the page address.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().getSubscription().url();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("DISCLOSURES") + "/options") && url.contains("sso_token=token-10"));
        // With null start arguments the toolbar falls back to the DISCLOSURE resource string.
        assertEquals(AndroidResources.getString(zenralio.app.R.string.DISCLOSURE), activity.getTwsToolbar().getTitleText().toString());
    }
}
