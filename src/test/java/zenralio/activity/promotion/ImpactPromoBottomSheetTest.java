package zenralio.activity.promotion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;

/**
 * On the contract search screen the options promotion choice opens the promotion web app of
 * the chosen type in a bottom sheet (its page under the lens web app, in the user's languages); the
 * page's "close_promo", or a link it opened once the sheet shows again, closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactPromoBottomSheetTest {

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
        SessionManager.instance().logout();
    }

    @Test
    public void eachPromotionOpensInASheetThatItsPageCloses() throws Exception {
        LoginTestSupport.startServer();
        // the pages sign in with the test's token from the login on (a session's answer would come late)
        WebAppPages pages = WebAppTestSupport.start("token-promo");
        LoginTestSupport.logInAsDemo();
        ActivityController<QueryContractActivity> controller = Robolectric.buildActivity(QueryContractActivity.class).setup();
        QueryContractActivity search = controller.get();

        // the request promotion: a link the page opens closes the sheet once the sheet shows again
        ImpactPromoBottomSheet.PromoWebAppFragment page = openPromo(search, 0);
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith(pages.pageUrl("IMPACT_LENS") + "/options_request?sso_token=token-promo"));
        assertTrue(url, url.contains("&lang=en"));
        page.subscription().onJsonMessage(new JSONObject("{\"action\":\"open_url\",\"data\":{\"url\":\"" + pages.pageUrl("OPTIONS") + "\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(search.getSupportFragmentManager().findFragmentByTag("ImpactPromo"));
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(search.getSupportFragmentManager().findFragmentByTag("ImpactPromo"));

        // the pending promotion: the page's "close_promo" closes the sheet
        page = openPromo(search, 1);
        assertTrue(loadedUrl(page).startsWith(pages.pageUrl("IMPACT_LENS") + "/options_pending?"));
        page.subscription().onJsonMessage(new JSONObject("{\"action\":\"close_promo\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(search.getSupportFragmentManager().findFragmentByTag("ImpactPromo"));
    }

    /** Picks the item of the search screen's promotion choice; answers the page of the sheet it opens. */
    private static ImpactPromoBottomSheet.PromoWebAppFragment openPromo(QueryContractActivity search, int item) {
        search.getSubscription().refresh();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choice);
        shadowOf(choice).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        ImpactPromoBottomSheet sheet = (ImpactPromoBottomSheet) search.getSupportFragmentManager().findFragmentByTag("ImpactPromo");
        assertNotNull(sheet);
        return (ImpactPromoBottomSheet.PromoWebAppFragment) sheet.getChildFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    private static String loadedUrl(ImpactPromoBottomSheet.PromoWebAppFragment page) throws Exception {
        String url = null;
        for (int i = 0; i < 150 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        return url;
    }
}
