package zenralio.impact.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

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
 * J20: with the impact UI on (a build switch) and the homepage granted to the session, the login lands on the
 * impact homepage in the main screen, which loads its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactHomepageFragmentTest {
    private JsonObject m_demo;
    private String m_features;

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        FeatureFlags.reset();
        if (m_demo != null) {
            m_demo.addProperty("features", m_features);
        }
    }

    @Test
    public void theLoginLandsOnTheImpactHomepageWhichLoadsItsPage() throws Exception {
        final WebAppPages pages = WebAppPages.startDefault();
        m_demo = LoginTestSupport.startServer().data.user("demo");
        m_features = m_demo.get("features").getAsString();
        m_demo.addProperty("features", "homepage=1");
        FeatureFlags.set("isImpactEnabled", true);

        final Intent next = LoginTestSupport.logInAsDemo();
        assertEquals(ImpactHomepageFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof ImpactHomepageFragment));
        assertNotNull(main.findViewById(R.id.web_view));
        assertTrue(LoginTestSupport.waitFor(() -> pages.requests.contains("/links?type=HOMEPAGE")));
    }
}
