package zenralio.activity.quotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
        // the server's watchlists (not those a test before saved) reach a device that keeps none
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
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
        // the rows of the server's watchlist, each with its symbol and its last price
        assertTrue(LoginTestSupport.waitFor(() -> {
            final String rows = texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
            return rows.contains("AAPL|192.35|") && rows.contains("MSFT|415.2|") && rows.contains("TSLA|248.5|")
                    && rows.contains("SPY|512.7|");
        }));
    }

    public static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
