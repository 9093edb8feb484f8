/*
 * Robolectric test that finds the navigation menu's EXPLORE row and starts its intent as
 * ExploreWebAppActivity. It then checks the impact container type, the URL the child web fragment
 * loads, the subscription type and both titles. setUp starts the page server through
 * WebAppTestSupport with the token token-100, and tearDown stops it, so each test gets its own
 * server and token. The loaded URL is expected to carry that token.
 */
package zenralio.impact.explore;

import static org.junit.Assert.assertEquals;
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

import app.syridor.ImpactLens;
import stubs.server.WebAppPages;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;

/**
 * The navigation menu's "Explore" item opens the explore screen of the impact UI, which loads
 * the impact lens page of the stand-in server signed in, under the title "Explore".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExploreWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-100");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void theMenuItemOpensTheExplorePageSignedIn() throws Exception {
        Intent intent = null;
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(ApplicationProvider.getApplicationContext())) {
            // The ternary keeps the previous value when a row's tag differs, so the last EXPLORE
            // row wins. If there is no such row, intent stays null and the next assertion fails.
            intent = "EXPLORE".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        ExploreWebAppActivity activity = Robolectric.buildActivity(ExploreWebAppActivity.class, intent).setup().get();
        assertEquals(BaseActivity.ContainerType.IMPACT, activity.rootContainerType());

        String url = null;
        // Polls at most 1500 times with 20 ms sleeps, about 30 seconds. The child fragment and its
        // WebView only appear after queued main-looper work runs, and idling the looper on each
        // pass lets that work proceed.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ExploreContainerFragment.ExploreWebAppFragment child = activity.fragment().childWebAppFragment();
            url = child == null || child.webView() == null ? null : shadowOf(child.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        // Only the prefix is fixed, because more query text may follow the token given to
        // WebAppTestSupport.start in setUp.
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "?sso_token=token-100"));
        assertTrue(activity.fragment().childWebAppFragment().subscription() instanceof ImpactLens);
        assertEquals("Explore", activity.fragment().getTitle());
        assertEquals("Explore", activity.screenNameForFeedback());
    }
}
