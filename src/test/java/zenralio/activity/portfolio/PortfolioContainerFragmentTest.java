/*
 * Logs the demo user in against the stubbed server, builds the main screen from the intent of the
 * Portfolio tab and reads the position symbols out of the positions RecyclerView. The list has no
 * child views until it is measured and laid out, so each read forces a layout first. Picking an
 * account changes AppConfig's current account, app-wide state that tearDown resets.
 */
package zenralio.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import tabs.Tabs;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/** From the start: after login, the main screen's Portfolio tab shows the account's positions
 * (the positions table, PortfolioTableAdapter); a tap on one opens its contract. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioContainerFragmentTest {

    /**
     * Runs after each test, so a later test does not start logged in or on the account picked
     * here.
     */
    @After
    public void tearDown() {
        SessionManager.instance().logout();
        // the next login starts on the user's default account again
        control.AppConfig.instance().setCurrentAccount(null);
    }

    /** A user with two accounts picks the other one above the portfolio: the page shows that account's positions. */
    @Test
    public void theAccountPickedAboveThePortfolioIsShown() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        // The main screen is started from the tab's own intent, just as the Portfolio tab would
        // start it.
        Intent tab = Tabs.loadTabs(RuntimeEnvironment.getApplication(), false).get(Tabs.PORTFOLIO).intent();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, tab).setup().get();
        // Called again on each wait try; answers an empty string while the list is not there yet,
        // and otherwise each symbol followed by a space.
        java.util.function.Supplier<String> symbols = () -> {
            RecyclerView list = main.findViewById(R.id.portfolio_positions);
            StringBuilder out = new StringBuilder();
            if (list != null) {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
            }
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                out.append(((TextView) list.getChildAt(i).findViewById(R.id.portfolio_row_symbol)).getText()).append(' ');
            }
            return out.toString();
        };
        // The trailing space comes from the append, so two positions read "AAPL MSFT ".
        assertTrue(waitFor(() -> symbols.get().equals("AAPL MSFT ")));
        android.widget.Spinner chooser = main.findViewById(R.id.accountChoicer);
        // Two entries, one per account, with the first account chosen on login.
        assertEquals(2, chooser.getCount());
        assertEquals("U1234567", String.valueOf(chooser.getSelectedItem()));

        // Position 1 is the second account, U1234568, whose only position is TSLA.
        chooser.setSelection(1);
        assertTrue(waitFor(() -> symbols.get().equals("TSLA ")));
        // The pick is also stored as AppConfig's current account, which is why tearDown sets it
        // back to null.
        assertEquals("U1234568", control.AppConfig.instance().getCurrentAccount().getAccountId());
    }

    @Test
    public void thePortfolioTabListsTheAccountsPositions() throws Exception {
        LoginTestSupport.startServer();
        // Logs in through the login screen itself, with the demo user's password, instead of the
        // helper the other test uses.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(waitFor(login::isFinishing));

        Intent tab = Tabs.loadTabs(RuntimeEnvironment.getApplication(), false).get(Tabs.PORTFOLIO).intent();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, tab).setup().get();
        assertTrue(waitFor(() -> main.fragment() instanceof PortfolioContainerFragment));
        // The main looper is idled on each try so that work the fragment posts has run before the
        // adapter's count is checked.
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView list = main.findViewById(R.id.portfolio_positions);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }));
        RecyclerView list = main.findViewById(R.id.portfolio_positions);
        // Children exist only after layout, so getChildAt below would find nothing without it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("AAPL", ((TextView) list.getChildAt(0).findViewById(R.id.portfolio_row_symbol)).getText().toString());
        assertEquals("MSFT", ((TextView) list.getChildAt(1).findViewById(R.id.portfolio_row_symbol)).getText().toString());

        // a tap on a position opens its contract (the positions table's leg click)
        list.getChildAt(1).performClick();
        assertTrue(waitFor(() -> {
            // Each call takes the next started intent off the queue, so an intent with no
            // component or another class is passed over on the next try.
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().contains("contractdetails");
        }));
    }
}
