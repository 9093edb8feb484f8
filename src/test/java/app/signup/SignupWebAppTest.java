/*
 * Hosts a SignupFragment in a PageHostActivity, with init data pointing at the SIGNUP page from
 * the page server. The test waits for the web view to load that address, then feeds JSON messages
 * to the fragment's SignupWebApp subscription. A title message must leave the activity running,
 * and a close message must finish it. setUp starts the page server and tearDown stops it around
 * each test.
 */
package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melneno.WebAppType;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * Sign-up: the sign-up page opens from its init data's address without SSO, and its page's
 * messages go to the app's message router ("close" closes the screen, others leave it open).
 */
@RunWith(RobolectricTestRunner.class)
public class SignupWebAppTest {

    /**
     * A minimal fragment for the test: it fixes the web-app type and builds its subscription as a
     * SignupWebApp from the key and params it is given.
     */
    public static class SignupFragment extends RestWebAppFragment<SignupWebApp> {
        @Override
        public WebAppType webappType() {
            return WebAppType.RestApi_READYMSG;
        }

        @Override
        public SignupWebApp newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
            return new SignupWebApp(key, params);
        }
    }

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-signup");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensThePageWithoutSsoAndClosesOnItsMessage() throws Exception {
        WebAppParams params = new WebAppParams();
        // The loaded URL must equal this address exactly, so no SSO parameters may be added to it.
        params.setBaseUrl(m_pages.pageUrl("SIGNUP"));
        Bundle args = new Bundle();
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, params);
        SignupFragment fragment = new SignupFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so the fragment is in place before
        // polling starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        String url = null;
        // Polls up to 600 times at 20 ms (about 12 seconds), idling the main looper each time so
        // posted work runs; webView() may still be null on early passes.
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertEquals(m_pages.pageUrl("SIGNUP"), url);
        // The subscription must exist once the page has loaded, or the asserts below fail.
        SignupWebApp subscription = fragment.subscription();
        assertNotNull(subscription);

        subscription.onJsonMessage(new JSONObject("{\"action\":\"title\",\"data\":{\"text\":\"x\"}}"));
        assertFalse(activity.isFinishing());
        subscription.onJsonMessage(new JSONObject("{\"action\":\"close\"}"));
        assertTrue(activity.isFinishing());
    }
}
