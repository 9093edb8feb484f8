package melneno.carbonoffsets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WebAppPages;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.shared.web.WebAppParams;

/**
 * Carbon offsets: the navigation menu's "Carbon offsets" item opens the page signed in (its
 * address from the links service); display rules that hide the web app keep it from loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarbonOffsetsWebAppTest {
    /**
     * Supplies pageUrl, the base address the loaded URL must start with.
     */
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-co2");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void theMenuItemOpensThePageUnlessItsRulesHideIt() throws Exception {
        Intent intent = null;
        // The last row tagged CARBON_OFFSETS wins. If there is none, intent stays null and the
        // next assertion fails.
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(ApplicationProvider.getApplicationContext())) {
            intent = "CARBON_OFFSETS".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        // Each launch gets its own copy, so the extra added for the hidden case never changes the
        // menu's intent.
        String url = loadedUrl(new Intent(intent));
        assertNotNull(url);
        // The URL itself is the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith(m_pages.pageUrl("CARBON_OFFSETS") + "?sso_token=token-co2"));

        WebAppParams hidden = new WebAppParams();
        hidden.setDisplayRules(Arrays.asList("hidden"));
        // Null here means the polling loop ran out without any URL being loaded.
        assertNull(loadedUrl(new Intent(intent).putExtra(WebDrivenFragment.WEBAPP_INIT_DATA, hidden)));
    }

    private static String loadedUrl(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<CarbonOffsetsActivity> screen = Robolectric.buildActivity(CarbonOffsetsActivity.class, intent).setup();
        CarbonOffsetsActivity activity = screen.get();
        String url = null;
        // Up to 600 passes of 20 ms, about 12 seconds, idling the main looper each time. A
        // fragment or web view that does not exist yet counts as no URL so far.
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            CarbonOffsetsActivity.CarbonOffsetsFragment fragment = activity.fragment();
            url = fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        // the user leaves the page (its subscription ends with it)
        activity.finish();
        // The activity is finished and destroyed whether or not a URL was loaded.
        screen.pause().stop().destroy();
        return url;
    }
}
