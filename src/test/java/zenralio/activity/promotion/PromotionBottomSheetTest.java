package zenralio.activity.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import stubs.server.WebAppPages;
import zenralio.activity.image.StartupActivity;
import zenralio.activity.image.WelcomeActivity;
import zenralio.impact.welcome.signup.SignUpActivity;
import zenralio.shared.app.AppStartupParamsMgr;

/**
 * The app opened from a promotion push goes to the welcome screen, which shows the
 * promotion page (its push type and campaign from the launcher's parameters) in a bottom sheet; the
 * page's sign-up action opens the sign-up screen, which shows the sign-up web app of the web-app
 * host the setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionBottomSheetTest {

    @org.junit.Before
    public void setUp() {
        // a fresh start of the app: no subscriptions of the app instances of tests before (their launcher's)
        app.bridge.SubscriptionManager.subscriptions.clear();
    }

    @After
    public void tearDown() {
        AppStartupParamsMgr.clear();
    }

    @Test
    public void showsThePromotionPageOfThePushAndOpensSignUp() throws Exception {
        WebAppPages pages = WebAppPages.startDefault();
        // the launcher, as a tapped promotion notification starts it
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class)
                .putExtra("push_type", "webapp/PROMO").putExtra("campaign_params", "spring");
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent welcome = shadowOf(startup).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();

        PromotionWebAppFragment page = null;
        String url = null;
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            PromotionBottomSheetDialogFragment sheet = (PromotionBottomSheetDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("promotion");
            page = sheet == null ? null : (PromotionWebAppFragment) sheet.getChildFragmentManager()
                    .findFragmentById(zenralio.app.R.id.fragment_holder);
            url = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(pages.pageUrl("PROMO")));
        assertTrue(url, url.contains("campaign_params=spring"));

        page.getSubscription().onMessageFromWebApp("{\"action\":\"open_signup\"}");
        Intent[] started = new Intent[1];
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        Intent next = started[0];
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        // the sign-up screen shows the sign-up web app (SignupWebApp), without SSO
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        String signUpUrl = null;
        for (int i = 0; i < 600 && signUpUrl == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            signUpUrl = signUp.fragment().webView() == null ? null : shadowOf(signUp.fragment().webView()).getLastLoadedUrl();
        }
        assertEquals(pages.baseUrl() + "/signup", signUpUrl);
        assertTrue(signUp.fragment().subscription() instanceof app.signup.SignupWebApp);
    }
}
