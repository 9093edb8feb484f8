/*
 * Starts the launcher activity under Robolectric and checks where it sends the user. On a first
 * start it opens the welcome screen. Once welcome was passed, it opens the login screen with
 * auto-login extras. From welcome's page menu, Contact us opens its web screen. Each test first
 * clears stored startup parameters, and the shared launch helper advances the main looper past the
 * launcher's delayed init.
 */
package zenralio.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.android.ServiceLocator;
import app.webapp.contactus.ContactUsActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @org.junit.Before
    public void setUp() {
        // a test before may have opened the app from a notification or link: this start is a plain one
        zenralio.shared.app.AppStartupParamsMgr.clear();
    }

    /**
     * Builds and resumes the launcher, lets its delayed work run, and returns the intent it
     * started. It fails if nothing was started or the launcher is not finishing.
     */
    private static Intent launch() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // platform init runs 50 ms after the launcher resumes; the launcher then moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("launcher started no screen", next);
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void firstStartOpensWelcome() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The welcome screen's page menu opens Contact us, whose page loads from the stand-in before a login. */
    @Test
    public void welcomeMenuOpensContactUsBeforeALogin() throws Exception {
        // Serves the web pages locally; its pageUrl gives the URL prefix the loaded page must
        // start with.
        stubs.server.WebAppPages pages = stubs.server.WebAppPages.startDefault();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
        welcome.findViewById(R.id.welcome_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the page menu. Its container holds one child per item, and each
        // child has an item_title view.
        android.view.ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.page_config_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            // contentEquals compares the String with the view's CharSequence text directly.
            if ("Contact us".contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.item_title)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
        ContactUsActivity contactUs = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
        // The page loads asynchronously, so the test polls until the fragment has a WebView and
        // that WebView has loaded a URL.
        assertTrue(LoginTestSupport.waitFor(() -> contactUs.fragment().webView() != null
                && shadowOf(contactUs.fragment().webView()).getLastLoadedUrl() != null));
        String url = shadowOf(contactUs.fragment().webView()).getLastLoadedUrl();
        // The URL must be the CONTACT_US page followed by a query string. It must carry no
        // sso_token, since no one has logged in.
        assertTrue(url, url.startsWith(pages.pageUrl("CONTACT_US") + "?") && !url.contains("sso_token"));
    }

    @Test
    public void welcomePassedOpensLoginWithAutoLogin() {
        // With welcome marked as passed, the launcher routes to whichever login activity the
        // router names. Both auto-login extras must be set to true.
        PersistentSettings.instance.setWelcomePassed(true);
        Intent next = launch();
        assertEquals(ServiceLocator.getActivityRouter().getLoginActivity().getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("zenralio.paid.auto.login", false));
        assertTrue(next.getBooleanExtra("zenralio.form.login.ro", false));
    }
}
