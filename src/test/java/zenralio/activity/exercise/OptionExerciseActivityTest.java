/*
 * Launches OptionExerciseActivity against a local web app page server and checks which page its
 * WebView loads. setUp registers platform services, initialises resources and persistent settings,
 * and starts the page server. The test builds the launch intent from WebAppParams that carry the
 * server's base URL and a relative page path. It then polls the fragment's WebView until a URL has
 * been loaded, compares that URL with the server's own URL for the page, and checks that a back
 * press finishes the activity.
 */
package zenralio.activity.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import stubs.server.WebAppPages;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The exercise screen opens the option exercise web app at the page its params name; back
 * before the page is ready closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionExerciseActivityTest {
    /**
     * Page server started afresh in setUp; its base URL goes into the launch params and its
     * pageUrl gives the expected address.
     */
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // The PlatformBridge is installed only when no services are registered yet, so later tests
        // in the same process keep the first registration.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        // Resources and settings are initialised before the activity is built, so it starts with
        // both in place.
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
    }

    @Test
    public void opensTheExercisePage() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OptionExerciseActivity.class);
        // The activity reads its WebAppParams from this extra key; base URL plus relative path
        // names the page to open.
        intent.putExtra("zenralio.activity.webapp.url.data",
                new WebAppParams().setBaseUrl(m_pages.baseUrl()).setRelUrl("/webapp/OPTION_EXERCISE"));
        OptionExerciseActivity<OptionExerciseFragment> activity =
                Robolectric.buildActivity(OptionExerciseActivity.class, intent).setup().get();

        String url = null;
        // Polls at most 1500 rounds of 20 ms (about 30 s), idling the main looper each round so
        // posted work runs, and stops as soon as a URL appears.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            OptionExerciseFragment fragment = (OptionExerciseFragment) activity.fragment();
            // The fragment or its WebView may not exist yet while the screen is still being
            // attached; either being null keeps the loop going.
            url = fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        // If the loop ran out, url is still null and this comparison fails.
        assertEquals(m_pages.pageUrl("OPTION_EXERCISE"), url);

        // The page has not reported ready (no script runs here), so back is not the web app's:
        // the leaf screen closes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
