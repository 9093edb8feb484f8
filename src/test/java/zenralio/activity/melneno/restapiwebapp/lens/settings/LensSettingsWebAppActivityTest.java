/*
 * Checks the settings path to the Impact lens page. Setup starts the login server and the page
 * server, then logs in as the impact user. The test finds the "Lens" row in the settings
 * RecyclerView, clicks it, builds the started LensSettingsWebAppActivity and waits for its
 * ImpactLens subscription to produce a URL. Tear-down logs out and clears both the SSO parameter
 * source and the stored parameters, so later tests do not see this session.
 */
package zenralio.activity.melneno.restapiwebapp.lens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import app.syridor.ImpactLens;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.config.SettingsActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * The "Lens" entry of the settings list (shown when the session grants the lens) opens the
 * Impact lens settings page, signed in, under its title.
 */
@RunWith(RobolectricTestRunner.class)
public class LensSettingsWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        m_pages = WebAppPages.startDefault();
        // the impact user's session grants the lens
        LoginTestSupport.logInAsImpact();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void theLensEntryOfTheSettingsOpensTheLensSettingsPage() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ServiceLocator.getActivityRouter().getSettingsActivity());
        // visible() attaches the activity's window, so the RecyclerView can lay out its rows; the
        // search below only sees rows that exist as child views.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        shadowOf(Looper.getMainLooper()).idle();
        View lens = null;
        // Only rows that are already laid out are checked. A row matches when its setting_title
        // text equals "Lens" exactly, and the loop stops at the first match; rows without a title
        // view are skipped.
        for (int i = 0; i < list.getChildCount() && lens == null; i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.setting_title);
            lens = t != null && "Lens".contentEquals(t.getText()) ? list.getChildAt(i) : null;
        }
        assertNotNull(lens);
        lens.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LensSettingsWebAppActivity.class.getName(), next.getComponent().getClassName());
        LensSettingsWebAppActivity activity = Robolectric.buildActivity(LensSettingsWebAppActivity.class, next).setup().get();
        String url = null;
        // Polls up to 1800 times at 20 ms, about 36 seconds, until the subscription has built its
        // URL.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().getSubscription().url();
        }
        assertNotNull(url);
        // The URL must start with the IMPACT_LENS page followed by /settings and must carry a
        // token and the impact user. No token value is checked, since this test sets no SSO source
        // of its own.
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "/settings") && url.contains("sso_token=") && url.contains("user=impact"));
        assertTrue(activity.fragment().getSubscription() instanceof ImpactLens);
        assertEquals("Impact lens", activity.fragment().getTitle());
    }
}
