package app.contracts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import control.AppConfig;
import orders.StandInOrders;

/**
 * The P&L computation of a position (contract details, J41), sent the way
 * PnLComputationSubscription.requestPnl sends it: the lines come back computed from the
 * account's position and the contract's price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PnlComputationTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static Object request(String conid, String account) throws InterruptedException {
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(2);
        AppConfig.instance().requestPnlComputation(TextBlockMessage.buildTextMessage(conid, "unrealizedPnl", account),
                new PnlMessageHandler(new ErrorListener() {
                    @Override
                    public void onItem(TextLineList lines) {
                        got.add(lines);
                    }

                    @Override
                    public void onError(String message) {
                        got.add("error: " + message);
                    }
                }));
        return got.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void pnlIsComputedFromPositionAndPrice() throws Exception {
        Object reply = request("265598", "U1234567");
        assertTrue(String.valueOf(reply), reply instanceof TextLineList);
        Map<String, String> values = new HashMap<>();
        for (Object o : ((TextLineList) reply).getLines()) {
            TextLineList.TextLine line = (TextLineList.TextLine) o;
            values.put(line.getName(), line.getValue());
        }
        // 50 shares bought at 170.00, last 192.35, close 190.10
        assertEquals("50.00", values.get("Position"));
        assertEquals("1117.50", values.get("Unrealized P&L"));
        assertEquals("112.50", values.get("Daily P&L"));
    }

    @Test
    public void noPositionIsReportedAsError() throws Exception {
        assertEquals("error: no position in 756733", request("756733", "U1234567"));
    }
}
