/*
 * Starts UserVoiceActivity from its prepared intent and waits for its subscription to build the
 * page address. The address must start at the CES_and_RATING2 page's userVoice path with token-11,
 * carry a clientVersion for the build flavor, and have no lang parameter. A native_header message
 * through the bridge must then switch the navigation icon to close and make the nav button close
 * the portal. WebAppTestSupport sets up and undoes the pages and token around each test.
 */
package zenralio.activity.melneno.restapiwebapp.uservoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.uservoice.UserVoiceSubscription;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.app.BuildInfo;
import zenralio.shared.ui.TwsToolbar;

/**
 * The feedback portal opens its page signed in with the client version (no locale); the
 * page's native header "close" icon makes the toolbar's navigation button close the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserVoiceActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-11");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensThePortalAndFollowsItsHeaderIcon() throws Exception {
        UserVoiceActivity activity = Robolectric.buildActivity(UserVoiceActivity.class,
                UserVoiceActivity.prepareStartIntent(ApplicationProvider.getApplicationContext())).setup().get();
        UserVoiceSubscription subscription = activity.fragment().getSubscription();
        String url = null;
        // Same polling as the other web app tests: at most 1800 rounds of 20 ms, about 36 seconds,
        // idling the main looper each time.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = subscription.url();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("CES_and_RATING2") + "/userVoice?sso_token=token-11"));
        // The flavor segment is Nightly when BuildInfo.isNightly() is true and Prod otherwise, for
        // example Android/Prod/.
        assertTrue(url, url.contains("clientVersion=Android/" + (BuildInfo.isNightly() ? "Nightly" : "Prod") + "/") && !url.contains("lang="));
        // Before any header message, the navigation button does not close the portal.
        assertFalse(activity.fragment().closeOnNavMenuClick());

        // An open message for the left key with code close switches the icon, and the next three
        // checks read that change from the subscription and the fragment.
        subscription.new JsBridge().sendJSON("{\"action\":\"native_header\",\"data\":{\"type\":\"open\",\"key\":\"left\",\"code\":\"close\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscription.isCloseIcon());
        assertEquals(TwsToolbar.NavDefaultDrawable.CLOSE, subscription.navDrawable());
        assertTrue(activity.fragment().closeOnNavMenuClick());
    }
}
