/*
 * Checks that OptAnalysisActivity.startOptAnalysis, called from a plain FragmentActivity with
 * contract id 8314, starts an intent that, once built into OptAnalysisActivity, loads the
 * OPTION_ANALYSIS page with token-3. Setup installs platform services only when none exist,
 * initialises resources and settings, starts the page server and sets an SSO source that answers
 * at once. Tear-down clears the source and the stored parameters.
 */
package zenralio.activity.melneno.restapiwebapp.optanalysis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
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
 * "option analysis" for a contract starts the option analysis screen, which opens the
 * OPTION_ANALYSIS web app of the stand-in server with the SSO session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptAnalysisActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-3", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheAnalysisPageForTheContract() throws Exception {
        // Started from the screen the user is on.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The start call only records an intent on the calling activity's shadow; the analysis
        // screen itself is built from that recorded intent on the next lines.
        OptAnalysisActivity.startOptAnalysis(from, 8314);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        OptAnalysisActivity activity = Robolectric.buildActivity(OptAnalysisActivity.class, started).setup().get();

        String url = null;
        // Polls up to 1500 times at 20 ms, about 30 seconds; the fragment and its web view can
        // each be null until they are created.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            OptAnalysisFragment fragment = activity.fragment();
            url = fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        // Only the page prefix and the token are checked, not the contract id.
        assertTrue(url, url.startsWith(m_pages.pageUrl("OPTION_ANALYSIS")));
        assertTrue(url, url.contains("sso_token=token-3"));
    }
}
