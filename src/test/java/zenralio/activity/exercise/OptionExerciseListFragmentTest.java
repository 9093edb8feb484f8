/*
 * Opens the option exercise list through the main screen's navigation menu after a real login on
 * the login screen. The test seeds one option position, signs in with typed credentials, builds
 * the main screen from the intent the login started, and finds the menu row tagged
 * OPTION_EXERCISE. Starting that row must produce a RootContainerActivity intent whose root
 * fragment extra is OptionExerciseListFragment. Building that page must then list the single
 * seeded option. tearDown logs out and removes the seeded contract and position by conid, because
 * the server data carries over to later tests.
 */
package zenralio.activity.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;

/**
 * The main screen's menu item "Option exercise" opens the option exercise list as a
 * root page of the main screen (the page NavMenuBlankActivity restores), listing the session
 * account's option positions.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseListFragmentTest {
    /**
     * A conid different from the ones the list activity test adds, so removing by conid only
     * touches this test's rows.
     */
    private static final long CONID = 90000021;
    /**
     * Assigned inside the test rather than in setUp; tearDown uses it to reach the server data.
     */
    private TradingServer server;

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        // the stand-in server (and its data) is shared by the tests that follow
        server.data.root.getAsJsonArray("contracts").asList().removeIf(c -> c.getAsJsonObject().get("conid").getAsLong() == CONID);
        server.data.root.getAsJsonObject("positions").getAsJsonArray("U1234567").asList().removeIf(p -> p.getAsJsonObject().get("conid").getAsLong() == CONID);
    }

    @Test
    public void theMenuItemOpensTheListAsARootPage() throws Exception {
        server = LoginTestSupport.startServer();
        OptionExerciseListActivityTest.addOption(server, CONID, "AAPL 3D CALL", 3);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // waitFor returns true once the login screen is finishing after a successful sign-in;
        // otherwise the assertion fails.
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // The main screen's intent is taken from the application's started-activity queue, because
        // the login screen started it.
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        SectionRow item = null;
        // The loop keeps the last row with the tag; if none matches, item stays null and the title
        // check below throws.
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(main)) {
            if ("OPTION_EXERCISE".equals(row.getTag())) {
                item = row;
            }
        }
        assertEquals("Option exercise", item.title());
        main.getBottomNavigationMenu().startActivity(item);
        // Idling runs the posted start, so the next started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OptionExerciseListFragment.class, next.getSerializableExtra("zenralio.root.fragment"));

        final RootContainerActivity page = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        final RecyclerView list = page.findViewById(R.id.portfolio_positions);
        // The adapter can still be null before the fragment is attached, hence both checks.
        OptionExerciseListActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A layout pass creates the row views so the first child can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("AAPL 3D CALL", ((TextView) list.getChildAt(0).findViewById(R.id.portfolio_row_symbol)).getText().toString());
    }
}
