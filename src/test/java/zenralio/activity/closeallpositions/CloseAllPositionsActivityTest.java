package zenralio.activity.closeallpositions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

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
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J73: the close-all screen lists the closing order of each position of the account and its
 * confirm button places them on the server, one a position.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseAllPositionsActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void confirmPlacesTheListedClosingOrders() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        LiveOrdersTest.login();
        CloseAllPositionsActivity screen = Robolectric.buildActivity(CloseAllPositionsActivity.class).setup().get();

        ViewGroup lines = screen.findViewById(R.id.container);
        assertTrue(waitFor(() -> lines.getChildCount() > 0));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            shown.add(((TextView) lines.getChildAt(i)).getText().toString());
        }

        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        int before = orders.orders.size();
        screen.findViewById(R.id.cap_confirm).performClick();
        assertTrue(waitFor(() -> orders.orders.size() == before + lines.getChildCount()));
        List<OrdersHandler.StoredOrder> placed = new ArrayList<>(orders.orders.values()).subList(before, orders.orders.size());
        for (int i = 0; i < placed.size(); i++) {
            OrdersHandler.StoredOrder order = placed.get(i);
            String side = "S".equals(order.side) ? "SELL " : "BUY ";
            assertTrue(shown.get(i) + " / " + side, shown.get(i).startsWith(side));
        }
        assertEquals(shown.size(), placed.size());
    }
}
