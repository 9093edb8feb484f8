package accountdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import login.LoginMode;
import session.LoginRequestCallback;
import zenralio.activity.login.LoginTestSupport;
import zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog;

/** Account-verification dialogs: what the user is shown follows the login's verification state. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogActionsTest {

    @After
    public void tearDown() {
        // SessionManager is one shared instance, so logging out here keeps the next test from
        // starting logged in.
        SessionManager.instance().logout();
    }

    @Test
    public void loggedOutUserGetsTheFailedCheckAndVerifiedUserTheCompleteApplicationSheet() throws Exception {
        LoginTestSupport.startServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> failed = new ArrayList<>();
        AccountDialogActions actions = new AccountDialogActions(fm) {
            @Override
            public void onEligibilityCheckFailed() {
                failed.add("ineligible");
            }
        };

        // No one is logged in yet, so the check fails and the list gets its first entry.
        actions.dispatch();
        assertEquals(1, failed.size());

        LoginRequestCallback demo = new LoginRequestCallback();
        demo.setUsername("demo");
        demo.setPassword("demo123");
        SessionManager.instance().login(demo);
        // Login completes asynchronously, so waitFor polls until the session reports it.
        waitFor(SessionManager.instance()::isLoggedIn);
        assertNull(fm.findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG));

        actions.dispatch();
        // The sheet is added after dispatch returns, so the test waits for its tag. The failure
        // count staying at 1 shows the verified path never called onEligibilityCheckFailed.
        waitFor(() -> fm.findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG) != null);
        assertNotNull(fm.findFragmentByTag(ImpactCompleteApplicationBottomSheetDialog.TAG));
        assertEquals(1, failed.size());
    }
}
