package zenralio.activity.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import utils.FeaturesHelper;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.orders.OrderTaps;
import zenralio.app.R;

/**
 * Refer a friend: the navigation menu's item opens the screen; where the user's features offer
 * allocation, "Copy link" fetches the account's code from the referral service over SSO and copies the link.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsFriendReferralActivityTest {
    @After
    public void tearDown() throws Exception {
        SessionManager.instance().logout();
    }

    @Test
    public void copyLinkFetchesTheCodeOfTheAllocationAccount() throws Exception {
        // the session is the app's source of SSO parameters (a web-app test before may have replaced
        // it), and its login opens the user's storage in this app's context
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        SessionManager.setContext(RuntimeEnvironment.getApplication());
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        // the impact user's features offer allocation (ALLOCATION): the portfolio page is the allocation screen
        RootContainerActivity main = OrderTaps.mainScreen("impact");
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().allocationEnabled()));
        Intent intent = OrderTaps.openMenuItem(main, "FRIEND_REFERRAL");
        TwsFriendReferralActivity activity = Robolectric.buildActivity(TwsFriendReferralActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressIndicator);
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.shareCopyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(LoginTestSupport.waitFor(() -> clipboard.hasPrimaryClip() && progress.getVisibility() == View.GONE));
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.matches("https://broker\\.example/referral/[0-9A-Z]+"));
        assertNotNull(WebAppPages.running.lastRequest("/referral/code?token="));
    }
}
