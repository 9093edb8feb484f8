/*
 * Opens the library screen with the intent built by the allowed scanner type and waits for its
 * fragment's web view to load the WATCHLIST_LIBRARY page. It then sends result messages through
 * the fragment's subscription, as the page would. A result with two conids starts
 * QuotesFromScannerActivity for a result, with the title as the page name, the scanner id and two
 * contract parcelables. A result with an empty conids list starts nothing. SSO parameters come
 * from a source that points at the stub page server with token-1, and tearDown removes that
 * source.
 */
package zenralio.activity.ccpcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcelable;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFromScannerActivity;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.ResultCodes;
import zenralio.ui.scanner.AScannerType;

/**
 * The watchlist menu's cloud scanner item opens the library on its scanners; a scanner picked on the
 * page comes back as a result message and opens its results as a quotes page (an empty result opens
 * nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannersLibraryWebAppTest {
    /**
     * The stub page server, whose base URL goes into the SSO parameters and whose page URL the
     * loaded URL must start with.
     */
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Keeps services another test already installed and sets them only when there are none.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-1", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void pickedScannerOpensItsResults() throws Exception {
        // Built from the allowed scanner's intent with the application context; the fragment it
        // hosts must be the scanners variant of the library fragment.
        WatchlistLibraryWebAppActivity activity = Robolectric.buildActivity(WatchlistLibraryWebAppActivity.class,
                AScannerType.allowedScanner().intentToOpenScreen(ApplicationProvider.getApplicationContext(), null)).setup().get();
        WatchlistLibraryWebAppFragment fragment = activity.fragment();
        assertTrue(fragment instanceof ScannersLibraryWebAppFragment);
        // String.valueOf turns a URL that has not loaded yet into the text null, which fails
        // startsWith, so the wait keeps polling instead of throwing.
        assertTrue(LoginTestSupport.waitFor(() -> fragment.webView() != null
                && String.valueOf(shadowOf(fragment.webView()).getLastLoadedUrl()).startsWith(m_pages.pageUrl("WATCHLIST_LIBRARY"))));
        WatchlistLibraryWebAppSubscription subscription = fragment.getOrCreateSubscription();
        ShadowActivity shadow = shadowOf(activity);

        // Data holds the scanner id, a title, a readOnly flag and conids written as id@exchange;
        // the two conids here become two contracts in the intent.
        subscription.onMessageFromWebApp("{\"action\":\"result\",\"data\":{\"id\":\"TOP_PERC_GAIN\",\"title\":\"Top gainers\","
                + "\"readOnly\":true,\"conids\":[\"76792991@NASDAQ\",\"265598@NASDAQ\"]}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the queued start together with its request code, so the later null check sees
        // only what the empty result started.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(QuotesFromScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ResultCodes.QUOTES_FROM_SCANNER, started.requestCode);
        assertEquals("Top gainers", started.intent.getStringExtra("zenralio.quotes.pageName"));
        assertEquals("TOP_PERC_GAIN", started.intent.getStringExtra("zenralio.activity.QuotesFromScannerActivity.scannerId"));
        Parcelable[] contracts = started.intent.getParcelableArrayExtra("zenralio.quotes.contracts");
        assertEquals(2, contracts.length);

        // With an empty conids list nothing is started, so the next started-for-result is null.
        subscription.onMessageFromWebApp("{\"action\":\"result\",\"data\":{\"id\":\"EMPTY\",\"conids\":[]}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
