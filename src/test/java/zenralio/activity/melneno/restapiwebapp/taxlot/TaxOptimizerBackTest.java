/*
 * Logs in through LoginTestSupport and taps the TAX_OPTIMIZER row of the root screen's navigation
 * menu, then builds the activity that the tap started. The test waits until the WebView has loaded
 * the TAX_OPTIMIZER page, and a ready message through the bridge must then mark the page loaded.
 * Back must then send a cancel action to the page through evaluated JavaScript and leave the
 * activity open. tearDown logs the session out.
 */
package zenralio.activity.melneno.restapiwebapp.taxlot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;

/** Back on a web app whose rule hands it to the page (the tax optimizer, reached from the menu) goes to the page. */
@RunWith(RobolectricTestRunner.class)
public class TaxOptimizerBackTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void backGoesToTheLoadedPage() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages pages = WebAppPages.startDefault();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsImpact()).setup().visible().get();
        ListView menu = main.findViewById(R.id.nav_menu_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Every row is checked, and each one tagged TAX_OPTIMIZER is clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("TAX_OPTIMIZER".equals(((SectionRow) menu.getItemAtPosition(i)).getTag())) {
                // ListView keeps child views only for visible rows, so the adapter position is
                // shifted by the first visible position; a null row means the entry is off screen.
                View row = menu.getChildAt(i - menu.getFirstVisiblePosition());
                assertNotNull(row);
                menu.performItemClick(row, i, i);
            }
        }
        Intent intent;
        // Intents without a component are skipped until the explicit activity intent appears; a
        // null intent also ends the loop.
        do {  // (the main screen asked for the notification permission first)
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        TaxOptimizerWebAppActivity activity = Robolectric.buildActivity(TaxOptimizerWebAppActivity.class, intent).setup().visible().get();
        TaxOptimizerWebAppFragment fragment = activity.fragment();
        assertTrue(waitFor(() -> fragment.webView() != null && shadowOf(fragment.webView()).getLastLoadedUrl() != null
                && shadowOf(fragment.webView()).getLastLoadedUrl().startsWith(pages.pageUrl("TAX_OPTIMIZER"))));
        // what the stand-in page's script sends once loaded
        fragment.getSubscription().new JsBridge().sendJSON("{\"action\":\"ready\",\"app\":\"TAX_OPTIMIZER\"}");
        // Waiting here makes back get pressed only after the fragment counts the page as loaded.
        assertTrue(waitFor(() -> fragment.pageLoaded()));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        String sent = shadowOf(fragment.webView()).getLastEvaluatedJavascript();
        // The expected text is the cancel JSON escaped as a JavaScript string argument, so each
        // inner quote shows as a backslash and a quote.
        assertTrue(sent, sent != null && sent.contains("receiveFromNativeApp(\"{\\\"action\\\":\\\"cancel\\\"}\")"));
        assertFalse(activity.isFinishing());
    }
}
