package zenralio.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/**
 * J75: the trade launchpad opens over the main screen with the most active instruments and its toolbox; its buy tool
 * starts the search for a buy order.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLaunchpadTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theLaunchpadShowsItsToolsAndBuyOpensTheSearch() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        ServiceLocator.getMarketData().open(main);
        final Intent padIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity pad = Robolectric.buildActivity(RootContainerActivity.class, padIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> pad.fragment() instanceof TwsTradeLaunchpadFragment));

        final ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        final String tools = QuotesFragmentTest.texts(toolbox, new StringBuilder()).toString();
        assertTrue(tools, tools.startsWith("BUY|") && tools.contains("Book trader|") && tools.contains("Option chain|")
                && tools.contains("Trading settings|"));

        // no recently viewed instruments yet: the most active ones of the server, most moved first (AAPL)
        assertTrue(LoginTestSupport.waitFor(() -> {
            final TextView label = pad.findViewById(R.id.recent_label);
            final String recents = QuotesFragmentTest.texts(pad.findViewById(R.id.recents_list), new StringBuilder()).toString();
            return "Most active".contentEquals(label.getText()) && recents.startsWith("AAPL|");
        }));

        toolbox.getChildAt(0).performClick();
        final Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(search);
        assertEquals('B', search.getCharExtra("zenralio.act.contractdetails.orderSide", ' '));
    }
}
