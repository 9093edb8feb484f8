/*
 * Starts the web-app pages with a known token, launches the activity with WebAppParams naming the
 * PORTFOLIO section, and polls until the fragment's WebView has loaded a URL, then checks the
 * URL's path and token. setUp and tearDown pair the start and stop of the pages so they do not
 * outlive the test.
 */
package zenralio.activity.portfolio.ia;

import static org.junit.Assert.assertNotNull;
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

import ssoserver.AppSection;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.web.WebAppParams;

/**
 * The IA open-account screen loads the portal section that its intent names, signed in with
 * the session's SSO link (the stand-in server's pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IAOpenAccountActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-7");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void loadsTheNamedPortalSectionSignedIn() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IAOpenAccountActivity.class);
        // With the SSO action PORTFOLIO in the params, the loaded URL should contain
        // "/sso/PORTFOLIO".
        intent.putExtra("zenralio.activity.webapp.url.data", new WebAppParams().setSsoAction(AppSection.PORTFOLIO));
        IAOpenAccountActivity activity = Robolectric.buildActivity(IAOpenAccountActivity.class, intent).setup().get();

        String url = null;
        // Polls up to 1500 times at 20 ms each (about 30 s), idling the main looper each time so
        // the fragment and its load can run. The fragment and its WebView may be null at first.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            IAOpenAccountFragment fragment = (IAOpenAccountFragment) activity.fragment();
            url = fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.contains("/sso/PORTFOLIO"));
        // The token given to the pages in setUp must appear in the URL, which shows that the load
        // was signed in.
        assertTrue(url, url.contains("token-7"));
    }
}
