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
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import app.syridor.ImpactLens;
import control.AppConfig;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.config.SettingsActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/**
 * J108: the "Lens" entry of the settings list (shown when the session grants the lens) opens the
 * Impact lens settings page, signed in, under its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LensSettingsWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        AppConfig.instance().allowedFeatures().set("impactLens", true);
    }

    @After
    public void tearDown() {
        AppConfig.instance().allowedFeatures().set("impactLens", false);
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void theLensEntryOfTheSettingsOpensTheLensSettingsPage() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ServiceLocator.getActivityRouter().getSettingsActivity());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        shadowOf(Looper.getMainLooper()).idle();
        View lens = null;
        for (int i = 0; i < list.getChildCount() && lens == null; i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.setting_title);
            lens = t != null && "Lens".contentEquals(t.getText()) ? list.getChildAt(i) : null;
        }
        assertNotNull(lens);
        lens.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LensSettingsWebAppActivity.class.getName(), next.getComponent().getClassName());

        // the session's SSO source (the settings screen's start resets it)
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-8", "demo")));
        LensSettingsWebAppActivity activity = Robolectric.buildActivity(LensSettingsWebAppActivity.class, next).setup().get();
        String url = null;
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().getSubscription().url();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "/settings") && url.contains("sso_token=token-8"));
        assertTrue(activity.fragment().getSubscription() instanceof ImpactLens);
        assertEquals("Impact lens", activity.fragment().getTitle());
    }
}
