/*
 * Drives the open lots screen into the tax optimizer. SSO params come from a static source, and
 * one account, U1234567, is set as current in AppConfig. The lots activity is built with conid
 * 265598 in its WebAppParams and its loaded WebView address is checked. An openTaxOpt message
 * through its bridge must then start TaxOptimizerWebAppActivity, and the test builds that intent
 * into a second activity. The optimizer's address must carry the account id and the conid. Back
 * then leaves the activity open in the REQUESTED close-session state until a cancel message with
 * exit true finishes it.
 */
package zenralio.activity.melneno.restapiwebapp.taxlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.Account;
import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import control.AppConfig;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.viewlots.ViewLotsWebAppActivity;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The open lots page of a contract opens the tax optimizer ("openTaxOpt"), which loads
 * for the account; back asks the page to cancel, and the page's "exit" answer closes the screen.
 */
@RunWith(RobolectricTestRunner.class)

public class TaxLotsWebAppTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Services are installed only when none are present, so services an earlier test in the
        // same process installed are reused.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // Every SSO request is answered at once with the WebAppPages base URL and token-9, so both
        // screens build addresses on m_pages without a login.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-9", "demo")));
        // The account is set as current before any screen is built, because the optimizer's
        // address is later checked for acctId=U1234567.
        final Account account = new Account("U1234567", "U1234567", 0);
        AppConfig.instance().setAccounts(Collections.singletonList(account));
        AppConfig.instance().setCurrentAccount(account);
    }

    @After
    public void tearDown() {
        // Clearing the static source and the held params keeps this test's token and base URL out
        // of later tests.
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    /**
     * Reads the address the shadow WebView last loaded rather than a subscription field, treating
     * a missing WebView as not loaded yet. It polls at most 1800 times at 20 ms each, about 36
     * seconds, and returns null on timeout for the caller to assert on.
     */
    private static String waitForUrl(WebDrivenFragment<?> fragment) throws InterruptedException {
        String url = null;
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        return url;
    }

    @Test
    public void theLotsPageOpensTheTaxOptimizerWhichAsksThePageBeforeClosing() throws Exception {
        final Application app = ApplicationProvider.getApplicationContext();
        final Intent lotsIntent = new Intent(app, ViewLotsWebAppActivity.class)
                .putExtra(WebDrivenFragment.WEBAPP_INIT_DATA, new WebAppParams().setConid(265598));
        final ViewLotsWebAppActivity lots = Robolectric.buildActivity(ViewLotsWebAppActivity.class, lotsIntent).setup().get();
        final String lotsUrl = waitForUrl(lots.fragment());
        assertNotNull(lotsUrl);
        assertTrue(lotsUrl, lotsUrl.startsWith(m_pages.pageUrl("OPEN_LOTS")));
        assertTrue(lotsUrl, lotsUrl.contains("conid=265598") && lotsUrl.contains("hideNav=true"));

        // The page's "open tax optimizer" button.
        lots.fragment().getSubscription().new JsBridge().sendJSON("{\"action\":\"openTaxOpt\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the intent the lots screen started on the application; it is null if the openTaxOpt
        // message started nothing.
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(TaxOptimizerWebAppActivity.class.getName(), opened.getComponent().getClassName());

        // The optimizer is built from the captured intent, so the conid check below covers what
        // the lots screen passed on.
        final TaxOptimizerWebAppActivity tax = Robolectric.buildActivity(TaxOptimizerWebAppActivity.class, opened).setup().get();
        final TaxOptimizerWebAppFragment fragment = tax.fragment();
        final TaxOptimizerWebAppSubscription subscription = fragment.getSubscription();
        String taxUrl = null;
        // Same 36-second bound as waitForUrl, but this loop reads the subscription's own url()
        // instead of the WebView.
        for (int i = 0; i < 1800 && taxUrl == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            taxUrl = subscription.url();
        }
        assertNotNull(taxUrl);
        assertTrue(taxUrl, taxUrl.startsWith(m_pages.pageUrl("TAX_OPTIMIZER")));
        assertTrue(taxUrl, taxUrl.contains("acctId=U1234567") && taxUrl.contains("conid=265598"));

        // Back is handed to the page first ("cancel"); while it decides, the screen stays.
        assertNotNull(subscription.sendBackPressToWebApp());
        // REQUESTED is the state between handing back to the page and the page's answer; the
        // activity stays open throughout it.
        assertEquals(TaxOptimizerWebAppSubscription.CloseSessionDialogState.REQUESTED, subscription.getCloseSessionDialogState());
        assertFalse(tax.isFinishing());
        // The page allows the exit: the screen closes.
        fragment.getSubscription().new JsBridge().sendJSON("{\"action\":\"cancel\",\"data\":{\"exit\":true}}");
        // Idling runs the bridge's handling of the exit answer before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tax.isFinishing());
    }
}
