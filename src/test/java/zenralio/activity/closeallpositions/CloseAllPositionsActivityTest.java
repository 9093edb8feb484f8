/*
 * Checks the close-all flow against the trading test server. It reuses the portfolio test's
 * helpers to open the portfolio and tap the menu item, then builds the started close-all activity
 * and reads the text lines it adds to its container. After that it clicks confirm and reads the
 * orders the server's order handler stored. Logging out in tearDown resets the shared session.
 */
package zenralio.activity.closeallpositions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.portfolio.edit.PortfolioPagesEditActivityTest;
import zenralio.app.R;

/**
 * The portfolio's menu opens the close-all screen; it lists the closing order of each position of
 * the account and its confirm button places them on the server, one a position.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseAllPositionsActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /** The portfolio page's menu "Close positions" opens the screen: SELL 50 AAPL / SELL 20 MSFT, both filled. */
    @Test
    public void confirmPlacesTheListedClosingOrders() throws Exception {
        final RootContainerActivity portfolio = PortfolioPagesEditActivityTest.openPortfolio();
        // TradingServer.running is the instance openPortfolio left running; its handlers keep what
        // the app sent.
        final TradingServer server = TradingServer.running;
        PortfolioPagesEditActivityTest.tapPageMenuItem(portfolio, "Close positions");
        final Intent next = shadowOf(portfolio).getNextStartedActivity();
        assertEquals(CloseAllPositionsActivity.class.getName(), next.getComponent().getClassName());
        CloseAllPositionsActivity screen = Robolectric.buildActivity(CloseAllPositionsActivity.class, next).setup().get();

        ViewGroup lines = screen.findViewById(R.id.container);
        // The lines fill in asynchronously, so their count is polled; quantities show with two
        // decimals, as in 50.00.
        assertTrue(waitFor(() -> lines.getChildCount() == 2));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            shown.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        assertTrue(shown.toString(), shown.get(0).equals("SELL 50.00 AAPL") && shown.get(1).equals("SELL 20.00 MSFT"));

        // The handler is fetched before the click so the wait below can poll its orders map.
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        screen.findViewById(R.id.cap_confirm).performClick();
        assertTrue(waitFor(() -> orders.orders.size() == 2));
        // The values are read in the map's iteration order, expecting the 50-share sale first and
        // the 20-share sale second; the side is stored as S, and only the contract id before the
        // '@' is compared.
        List<OrdersHandler.StoredOrder> placed = new ArrayList<>(orders.orders.values());
        assertEquals("S 50.0 265598 Filled", placed.get(0).side + " " + placed.get(0).quantity + " " + placed.get(0).conidEx.split("@")[0] + " " + placed.get(0).status);
        assertEquals("S 20.0 272093 Filled", placed.get(1).side + " " + placed.get(1).quantity + " " + placed.get(1).conidEx.split("@")[0] + " " + placed.get(1).status);
    }
}
