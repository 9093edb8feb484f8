package zenralio.activity.promotion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;

/**
 * J116: on the contract search screen the options promotion choice opens the promotion web app of
 * the chosen type in a bottom sheet (its page under the lens web app, in the user's languages); the
 * page's "close_promo" closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactPromoBottomSheetTest {

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
        SessionManager.instance().logout();
    }

    @Test
    public void theOptionsRequestPromotionOpensInASheetThatItsPageCloses() throws Exception {
        LoginTestSupport.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        WebAppPages pages = WebAppTestSupport.start("token-promo");

        QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class).setup().get();
        search.getSubscription().refresh();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choice);
        shadowOf(choice).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        ImpactPromoBottomSheet sheet = (ImpactPromoBottomSheet) search.getSupportFragmentManager().findFragmentByTag("ImpactPromo");
        assertNotNull(sheet);
        ImpactPromoBottomSheet.PromoWebAppFragment page = (ImpactPromoBottomSheet.PromoWebAppFragment)
                sheet.getChildFragmentManager().findFragmentById(R.id.fragment_holder);
        String url = null;
        for (int i = 0; i < 150 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(pages.pageUrl("IMPACT_LENS") + "/options_request?sso_token=token-promo"));
        assertTrue(url, url.contains("&lang=en"));

        page.subscription().onJsonMessage(new JSONObject("{\"action\":\"close_promo\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(search.getSupportFragmentManager().findFragmentByTag("ImpactPromo"));
    }
}
