package zenralio.activity.lorvavia.newpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import common.BaseError;
import login.LoginMode;
import session.LoginRequestCallback;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/** A password-reset link shows the new password the server issued; it then logs in. */
@RunWith(RobolectricTestRunner.class)
public class NewPasswordTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void resetLinkShowsNewPasswordThatReplacesTheOldOne() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        // Both server lists are emptied so the reset link is handled from empty collections.
        server.data.newPasswords.clear();
        server.data.usedResetSessions.clear();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LorvaViaNewPasswordActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("zenralio://newpassword/reset-demo-1"));
        LorvaViaNewPasswordActivity activity = Robolectric.buildActivity(LorvaViaNewPasswordActivity.class, link).setup().get();

        // The text view may not exist yet and its text arrives later, so each poll checks both.
        assertTrue(waitFor(() -> {
            TextView shown = activity.findViewById(R.id.passwordTextView);
            return shown != null && shown.getText().length() == 10;
        }));
        String newPassword = ((TextView) activity.findViewById(R.id.passwordTextView)).getText().toString();

        List<Object> outcomes = new ArrayList<>();
        // Each call appends the login mode or the error, so the list keeps the order in which
        // answers came.
        LoginRequestCallback old = new LoginRequestCallback() {
            @Override public void onSuccess(LoginMode mode) { outcomes.add(mode); }
            @Override public void onError(BaseError error) { outcomes.add(error); }
        };
        old.setUsername("demo");
        old.setPassword("demo123");
        // This login uses the password from before the reset and must be refused.
        SessionManager.instance().login(old);
        assertTrue(waitFor(() -> !outcomes.isEmpty()));
        assertTrue(outcomes.get(0) instanceof BaseError);

        // Copied from the old callback, keeping its username; only the password is replaced.
        LoginRequestCallback fresh = new LoginRequestCallback(old);
        fresh.setPassword(newPassword);
        SessionManager.instance().login(fresh);
        assertTrue(waitFor(SessionManager.instance()::isLoggedIn));
        // Exactly two answers: the refusal first, then a success.
        assertEquals(2, outcomes.size());
        assertFalse(outcomes.get(1) instanceof BaseError);
        server.data.newPasswords.clear();
    }
}
