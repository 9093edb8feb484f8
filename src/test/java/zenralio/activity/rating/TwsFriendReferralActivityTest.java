package zenralio.activity.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ActivityRouter;
import app.android.AppServices;
import app.android.ServiceLocator;
import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import utils.FeaturesHelper;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * J118 refer a friend: the navigation menu's item opens the screen; without an allocation screen
 * (this app has none) a share shows the error state; where the router offers one, "Copy link"
 * fetches the account's code from the referral service over SSO and copies the link.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsFriendReferralActivityTest {
    private AppServices m_services;

    @After
    public void tearDown() throws Exception {
        if (m_services != null) {
            ServiceLocator.setServices(m_services);
            UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
        }
        SessionManager.instance().logout();
    }

    @Test
    public void copyLinkFetchesTheCodeOnlyWhereAllocationIsOffered() throws Exception {
        // the session is the app's source of SSO parameters (a web-app test before may have replaced
        // it), and its login opens the user's storage in this app's context
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        SessionManager.setContext(RuntimeEnvironment.getApplication());
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        // the impact user's features offer allocation (ALLOCATION)
        LoginTestSupport.logInAsImpact();
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().allocationEnabled()));
        Intent intent = null;
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(RuntimeEnvironment.getApplication())) {
            intent = "FRIEND_REFERRAL".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        TwsFriendReferralActivity activity = Robolectric.buildActivity(TwsFriendReferralActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressIndicator);
        TextView message = activity.findViewById(R.id.messageTextView);
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.shareCopyText).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(activity.getString(R.string.FRIEND_REFERRAL_SHARE_ERROR), message.getText().toString());

        // a router that has an allocation screen
        m_services = ServiceLocator.instance();
        ActivityRouter router = ServiceLocator.getActivityRouter();
        ActivityRouter withAllocation = (ActivityRouter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityRouter.class}, (p, m, a) ->
                        m.getName().equals("allocationIntent") ? new Intent("allocation") : m.invoke(router, a));
        ServiceLocator.setServices((AppServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppServices.class}, (p, m, a) ->
                        m.getName().equals("getLoginNavigator") ? withAllocation : m.invoke(m_services, a)));

        activity.findViewById(R.id.shareCopyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(LoginTestSupport.waitFor(() -> clipboard.hasPrimaryClip() && progress.getVisibility() == View.GONE));
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.matches("https://broker\\.example/referral/[0-9A-Z]+"));
        assertNotNull(WebAppPages.running.lastRequest("/referral/code?token="));
    }
}
