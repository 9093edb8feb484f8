/*
 * Sends P&L computation requests through AppConfig to a StandInOrders server built for each test.
 * The reply becomes a single value: the lines on success, or "error: " plus the message. One case
 * asks about a contract with no position and expects the error text. The other wraps the server's
 * "dp" handler to capture the incoming message and checks that its body carries the asked field
 * name.
 */
package app.contracts2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.brarovia.FieldTags;
import control.AppConfig;
import orders.StandInOrders;
import stubs.server.Handler;
import stubs.server.ServerMessage;

/**
 * The P&L computation of a position (contract details), sent the way
 * PnLComputationSubscription.requestPnl sends it: a contract the account holds no position in
 * comes back as an error, and the asked field reaches the server as the message's body (the
 * computed lines are checked through the sheet, PnLComputationBottomSheetTest).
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

    /**
     * Returns the first reply within five seconds, or null if none came. The handler adds either
     * the TextLineList or an error string, so callers compare against one of the two.
     */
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
    public void noPositionIsReportedAsError() throws Exception {
        // The account holds no position in 756733, so the reply is the error.
        assertEquals("error: no position in 756733", request("756733", "U1234567"));
    }

    @Test
    public void theAskedFieldReachesTheServerAsTheBody() throws Exception {
        // Keeps the original handler so the wrapper can capture the message and still answer.
        // Without this delegation, request would get no reply and wait out its five seconds.
        Handler pnl = standIn.server.handlers.get("dp");
        BlockingQueue<ServerMessage> sent = new ArrayBlockingQueue<>(1);
        standIn.server.register("dp", (client, m) -> {
            sent.add(m);
            pnl.handle(client, m);
        });
        request("756733", "U1234567");
        // The body of the captured message is the field name given to buildTextMessage.
        assertEquals("unrealizedPnl", sent.poll(5, TimeUnit.SECONDS).get(FieldTags.BODY.getKey()));
    }
}
