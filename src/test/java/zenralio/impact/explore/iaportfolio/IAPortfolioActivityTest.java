/*
 * Robolectric test that opens the demo watchlist and TSLA's contract details through
 * ContractDetails3WebSectionsTest helpers, then waits for the MONO web section to load a page. It
 * then drives that section's JavaScript bridge directly with two messages. The first,
 * manage_ia_model, must show the complete-application bottom sheet on the details screen. The
 * second, ia-url-open, must start IAPortfolioActivity, which is then built from that intent and
 * must load exactly the sent URL. tearDown finishes and destroys the root activity held in m_main,
 * then logs the session out.
 */
package zenralio.impact.explore.iaportfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.impact.contractdetails3.sections.web.ContractDetails3WebSectionsTest;
import zenralio.impact.contractdetails3.sections.web.ContractDetailsWebappFragment;
import zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog;

/**
 * From the start: a details web section's page (a watchlist stock's mono widgets) sends, on the
 * app's JavaScript bridge, "manage_ia_model", which asks this (verified) user to complete the
 * application, and "ia-url-open", which opens the IA portfolio screen on the sent page.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPortfolioActivityTest {
    /**
     * Kept in a field so tearDown can finish and destroy the root activity even after a failed
     * assertion; it stays null if the test never reaches it.
     */
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void tearDown() {
        if (m_main != null) {
            m_main.get().finish();
            m_main.pause().stop().destroy();
        }
        SessionManager.instance().logout();
    }

    @Test
    public void aSectionPageOpensTheIaPortfolioPage() throws Exception {
        WebAppPages pages = WebAppPages.startDefault();
        m_main = ContractDetails3WebSectionsTest.demoWatchlist();
        ActivityController<ContractDetailsActivity4> details = ContractDetails3WebSectionsTest.tslaDetails(m_main.get());
        // A one-element array lets the waitFor lambda store the WebView it finds, since a lambda
        // can only capture effectively final locals.
        WebView[] mono = new WebView[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            for (Fragment tab : details.get().getSupportFragmentManager().getFragments()) {
                Fragment f = tab.getChildFragmentManager().findFragmentByTag("cd4_section_MONO");
                // Scans every tab's child fragments on each poll. A tab without the MONO section,
                // or one whose view is not yet created, keeps the WebView found so far.
                mono[0] = f != null && f.getView() != null ? ((ContractDetailsWebappFragment<?>) f).webView() : mono[0];
            }
            // The wait ends once the section's WebView exists and has loaded some URL; the bridge
            // object is then read from the shadow WebView.
            return mono[0] != null && shadowOf(mono[0]).getLastLoadedUrl() != null;
        }));

        // what the page's script sends on the bridge
        WebDrivenSubscription.JsBridge bridge = (WebDrivenSubscription.JsBridge) shadowOf(mono[0])
                .getJavascriptInterface(WebDrivenSubscription.JS_INTERFACE_NAME);
        bridge.sendJSON("{\"action\":\"manage_ia_model\",\"data\":{\"model\":\"IAGROWTH\"}}");
        // Idling after each send lets the main-looper work of handling the message run before the
        // assertions read the fragment manager or started intents.
        ShadowLooper.idleMainLooper();
        assertNotNull(details.get().getSupportFragmentManager().findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG));
        // The model travels as a query parameter, and the portfolio screen must load this exact
        // string, since the check below uses equals rather than a prefix.
        String sent = pages.pageUrl("IA_PORTFOLIO") + "?model=IAGROWTH";
        bridge.sendJSON("{\"action\":\"ia-url-open\",\"data\":{\"url\":\"" + sent + "\"}}");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(IAPortfolioActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<IAPortfolioActivity> ia = Robolectric.buildActivity(IAPortfolioActivity.class, opened).setup();
        assertTrue(LoginTestSupport.waitFor(() -> ia.get().fragment().webView() != null
                && sent.equals(shadowOf(ia.get().fragment().webView()).getLastLoadedUrl())));
        // Both activities built in the test are closed here; the root activity is left to
        // tearDown.
        ia.get().finish();
        ia.pause().stop().destroy();
        details.get().finish();
        details.pause().stop().destroy();
    }
}
