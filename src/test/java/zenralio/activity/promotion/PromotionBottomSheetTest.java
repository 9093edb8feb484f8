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

import java.util.HashMap;
import java.util.Map;

import stubs.server.WebAppPages;
import zenralio.impact.welcome.signup.SignUpActivity;
import zenralio.shared.app.AppStartupParamsMgr;
import zenralio.shared.util.LinksUtils;

/**
 * J116: the app opened from a promotion push shows the promotion page (its push type and campaign
 * from the start parameters) in a bottom sheet; the page's sign-up action opens the sign-up screen,
 * which shows the sign-up web app (J113 sign-up).
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionBottomSheetTest {

    @Test
    public void showsThePromotionPageOfThePushAndOpensSignUp() throws Exception {
        WebAppPages pages = WebAppPages.startDefault();
        LinksUtils.setWebAppBaseUrl(pages.baseUrl());
        Map<String, String> params = new HashMap<>();
        params.put("push_type", "webapp/PROMO");
        params.put("campaign_params", "spring");
        AppStartupParamsMgr.setStartupParams(AppStartupParamsMgr.StartupMode.PROMOTION_NOTIFICATION, params, null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PromotionBottomSheetDialogFragment.show(activity.getSupportFragmentManager());

        PromotionWebAppFragment page = null;
        String url = null;
        for (int i = 0; i < 100 && url == null; i++) {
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
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        // the sign-up screen shows the sign-up web app (SignupWebApp), without SSO
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        String signUpUrl = null;
        for (int i = 0; i < 100 && signUpUrl == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            signUpUrl = signUp.fragment().webView() == null ? null : shadowOf(signUp.fragment().webView()).getLastLoadedUrl();
        }
        assertEquals(pages.baseUrl() + "/signup", signUpUrl);
        assertTrue(signUp.fragment().subscription() instanceof app.signup.SignupWebApp);
    }
}
