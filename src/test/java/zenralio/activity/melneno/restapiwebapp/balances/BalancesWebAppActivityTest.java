/*
 * A Robolectric test opens BalancesWebAppActivity from an intent whose WebAppParams give no URL,
 * and checks that the container fragment's child BalancesWebAppFragment loads the BALANCES page
 * with the SSO token. setUp installs the services, resources and settings that the plain
 * Application does not, and routes every SSO params request to the pages server with token-5. The
 * test polls until the child's WebView has loaded a URL, then hides the chooser through the
 * container's subscription and checks that the row follows. tearDown removes the SSO source and
 * stored params so later tests start without them.
 */
package zenralio.activity.melneno.restapiwebapp.balances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The balances screen shows the balances web app (the BALANCES link of the stand-in server,
 * opened with the SSO session) under the account chooser row of its container; the row follows
 * the container's chooser visibility.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BalancesWebAppActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // A PlatformBridge already installed by an earlier test is kept rather than replaced.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // Whatever SSO type is asked for, the answer carries the server's base URL, token
        // "token-5" and user "demo", which the URL assertions below look for.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-5", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheBalancesPageUnderTheAccountChooser() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BalancesWebAppActivity.class);
        intent.putExtra("zenralio.activity.webapp.url.data", new WebAppParams());
        BalancesWebAppActivity activity = Robolectric.buildActivity(BalancesWebAppActivity.class, intent).setup().get();

        String url = null;
        // Up to 1500 polls with 20 ms sleeps, about 30 seconds; the child fragment and its WebView
        // can both be null until created, so each is checked before its loaded URL is read.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            BalancesWebAppFragment child = activity.fragment().childWebAppFragment();
            url = child == null || child.webView() == null ? null : shadowOf(child.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("BALANCES")));
        assertTrue(url, url.contains("sso_token=token-5"));
        assertNotNull(activity.fragment().getView().findViewById(R.id.accountChoicer));

        // The container's subscription decides whether the chooser row shows.
        View row = activity.fragment().getView().findViewById(R.id.accountRow);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The test idles the main looper before checking, so an update posted there reaches the
        // row before its visibility is read.
        activity.fragment().getSubscription().setAccountChooserVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row.getVisibility());
    }
}
