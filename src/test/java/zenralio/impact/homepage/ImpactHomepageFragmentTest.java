/*
 * Robolectric test that logs in as the impact user and checks that the login's next intent names
 * ImpactHomepageFragment as the root fragment. It starts RootContainerActivity from that intent
 * and waits until the fragment is shown with a web view and the page server has received the
 * homepage links request. tearDown logs out and resets FeatureFlags so later tests start from the
 * default flags.
 */
package zenralio.impact.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import control.FeatureFlags;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/**
 * The impact user's login (its features turn the impact UI and the homepage on) lands on the impact
 * homepage in the main screen, which loads its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactHomepageFragmentTest {
    @After
    public void tearDown() {
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void theLoginLandsOnTheImpactHomepageWhichLoadsItsPage() throws Exception {
        final WebAppPages pages = WebAppPages.startDefault();
        LoginTestSupport.startServer();
        final Intent next = LoginTestSupport.logInAsImpact();
        assertEquals(ImpactHomepageFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof ImpactHomepageFragment));
        assertNotNull(main.findViewById(R.id.web_view));
        // pages.requests holds the requests the page server received; this entry shows that the
        // homepage asked for its HOMEPAGE link.
        assertTrue(LoginTestSupport.waitFor(() -> pages.requests.contains("/links?type=HOMEPAGE")));
    }
}
