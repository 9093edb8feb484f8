package zenralio.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import control.AppConfig;
import orders.StandInOrders;
import zenralio.app.R;

/**
 * The portfolio positions page lists the account's positions from the stand-in server, with
 * their market values and P&L and the account's totals; pulling down asks for the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioFragmentTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        // what TwsApp installs at start, for tests that run with a plain Application
        if (zenralio.shared.persistent.PersistentSettings.instance == null) {
            zenralio.shared.persistent.PersistentSettings.init(org.robolectric.RuntimeEnvironment.getApplication());
        }
        // (the portfolio reports its screen to the login telemetry of the session)
        if (utils.AppSessionFacade.delegate == null || utils.AppSessionFacade.getConfig() == null) {
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
        standIn = new StandInOrders();
        AppConfig.instance().setCurrentAccount(new Account("U1234567"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void positionsAndTotalsOfTheAccountAreShown() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        PortfolioFragment fragment = new PortfolioFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.portfolio_positions);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(2, list.getAdapter().getItemCount());
        // by instrument: AAPL 50 @ 192.35 (avg 170), MSFT 20 @ 415.20 (avg 380.50)
        assertEquals("AAPL", text(list, 0, R.id.portfolio_row_symbol));
        // (the position as the contract's live record or the portfolio writes it: "50" or "50.00")
        assertEquals(50, Double.parseDouble(text(list, 0, R.id.position_cell)), 0);
        assertEquals("9617.50", text(list, 0, R.id.value_cell));
        assertEquals("1117.50", text(list, 0, R.id.portfolio_row_pnl));
        assertEquals("MSFT", text(list, 1, R.id.portfolio_row_symbol));
        assertEquals("694.00", text(list, 1, R.id.portfolio_row_pnl));

        TextView totals = fragment.getView().findViewById(R.id.portfolio_totals);
        waitFor(() -> totals.getText().length() > 0);
        String shown = totals.getText().toString();
        assertTrue(shown, shown.contains("17921.50") && shown.contains("1811.50") && shown.contains("159.50"));

        // pull to refresh: the list comes again and the spinner stops
        fragment.refresh();
        waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) fragment.getView()
                .findViewById(R.id.portfolio_refresh)).isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
