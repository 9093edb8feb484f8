/*
 * Checks that SolvaLixWebAppActivity, built from its own start intent, hosts a child web app
 * fragment whose subscription is a SolvaLixWebAppSubscription. The URL of that subscription must
 * point at the FIN_LENS page and carry the token given to WebAppTestSupport.start. Setup starts
 * the page support before each test and tear-down stops it afterwards.
 */
package zenralio.activity.melneno.restapiwebapp.lens.fin;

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

import app.solvalix.SolvaLixWebAppSubscription;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;

/** The fin lens screen, started by its own intent, opens the FIN_LENS web app signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SolvaLixWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test gets a fresh server and token-109, which is the
        // token asserted at the end.
        m_pages = WebAppTestSupport.start("token-109");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensTheFinLensPageSignedIn() throws Exception {
        SolvaLixWebAppActivity activity = Robolectric.buildActivity(SolvaLixWebAppActivity.class,
                SolvaLixWebAppActivity.getStartIntent(ApplicationProvider.getApplicationContext())).setup().get();
        SolvaLixWebAppFragment web = activity.fragment().childWebAppFragment();
        String url = null;
        // The child fragment may not exist at first, so it is read again on each of up to 1800
        // polls of 20 ms, about 36 seconds, until its subscription reports a URL.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            web = activity.fragment().childWebAppFragment();
            url = web != null ? web.getSubscription().url() : null;
        }
        assertNotNull(url);
        // The subscription type is checked on the fragment left over from the last poll, the same
        // one whose URL was read.
        assertTrue(web.getSubscription() instanceof SolvaLixWebAppSubscription);
        assertTrue(url, url.startsWith(m_pages.pageUrl("FIN_LENS")) && url.contains("sso_token=token-109"));
    }
}
