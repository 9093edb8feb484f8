package zenralio.activity.quotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/** J26: after the login the watchlist page of the main screen shows the user's watchlists and their rows. */
@RunWith(RobolectricTestRunner.class)
public class QuotesFragmentTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theWatchlistPageShowsTheServersWatchlists() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));
        assertTrue(LoginTestSupport.waitFor(() -> {
            final ViewGroup tabs = main.findViewById(R.id.quotes_tabs);
            return tabs != null && tabs.getChildCount() > 0;
        }));
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView list = main.findViewById(R.id.quotes_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
    }
}
