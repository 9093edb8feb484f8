package zenralio.impact.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;

import control.FeatureFlags;

import stubs.server.WebAppPages;

import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/** J20 (impact UI): with the impact UI on, the router's home page is the impact homepage, which loads its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImpactHomepageFragmentTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppPages.startDefault();
        FeatureFlags.reset();
        FeatureFlags.set("isImpactEnabled", true);
        ServiceLocator.setServices(new PlatformBridge());
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FeatureFlags.reset();
        ServiceLocator.setServices(null);
    }

    @Test
    public void homePageIsTheImpactHomepageAndLoadsItsPage() throws Exception {
        assertEquals(ImpactHomepageFragment.class, ServiceLocator.getActivityRouter().homePage());
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().homePage());
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.fragment() instanceof ImpactHomepageFragment);
        assertNotNull(main.findViewById(R.id.web_view));
        for (int i = 0; i < 50 && !m_pages.requests.contains("/links?type=HOMEPAGE"); i++) {
            Thread.sleep(20);
        }
        assertTrue(m_pages.requests.contains("/links?type=HOMEPAGE"));
    }
}
