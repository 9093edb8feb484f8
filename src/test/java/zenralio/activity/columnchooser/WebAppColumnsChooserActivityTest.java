package zenralio.activity.columnchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import columns.ColumnsChooserSubscription;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.table.TableLayoutStore;

/**
 * J31: the watchlist's "manage columns" menu item opens the column chooser web app for the
 * watchlist's layout; the page gets the layout and its columns, and the columns the user chose
 * there become the layout's columns.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppColumnsChooserActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void manageColumnsOpensTheChooserAndKeepsTheChosenColumns() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages pages = WebAppPages.startDefault();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // the user's layouts are restored at login
        TableLayoutStore.getInstance().setLayout("WATCHLIST", Arrays.asList("LAST", "BID"));
        Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));

        PageConfigContext manageColumns = null;
        for (PageConfigContext item : ((QuotesFragment) main.fragment()).configItemsList()) {
            if ("EditColumns".equals(item.getEventTrackingId())) {
                manageColumns = item;
            }
        }
        assertNotNull(manageColumns);
        manageColumns.run();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAppColumnsChooserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("WATCHLIST", started.getStringExtra("zenralio.layout_id"));
        assertEquals("W", started.getStringExtra("zenralio.layout_type"));

        WebAppColumnsChooserActivity chooser = Robolectric.buildActivity(WebAppColumnsChooserActivity.class, started).setup().get();
        WebAppColumnsChooserFragment fragment = (WebAppColumnsChooserFragment) chooser.fragment();
        assertTrue(LoginTestSupport.waitFor(() -> fragment.webView() != null
                && (pages.baseUrl() + "/webapp/columns.html").equals(shadowOf(fragment.webView()).getLastLoadedUrl())));
        ColumnsChooserSubscription subscription = fragment.getOrCreateSubscription();
        subscription.onWebAppReady();
        String sent = shadowOf(fragment.webView()).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("columns") && sent.contains("WATCHLIST") && sent.contains("LAST") && sent.contains("BID"));

        subscription.onMessageFromWebApp("{\"action\":\"columns\",\"data\":{\"columns\":[\"LAST\",\"CHANGE\",\"VOLUME\"]}}");
        assertEquals(Arrays.asList("LAST", "CHANGE", "VOLUME"), TableLayoutStore.getInstance().layout("WATCHLIST"));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("WATCHLIST", shadowOf(chooser).getResultIntent().getStringExtra("zenralio.layout_id"));
    }
}
