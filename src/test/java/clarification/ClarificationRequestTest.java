package clarification;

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

import control.AppConfig;
import crypto.ContractClarificationOrigin;
import orders.StandInOrders;

/**
 * A contract clarification ("cc") as ClarificationCache sends it: the text comes back to the
 * response handler; a contract the server does not know ends in onFailure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClarificationRequestTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static Object clarify(String conid) throws InterruptedException {
        // Room for two entries, so add does not throw if both onResponse and onFailure fire.
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(2);
        AppConfig.getInstance().requestClarification(conid, ContractClarificationOrigin.POSITION, 0L, null, null, null, null,
                new ClarificationCallback(new ResponseHandler() {
                    @Override
                    public void onResponse(ClarificationResponse response) {
                        got.add(response.getText());
                    }

                    @Override
                    public void onFailure(String error) {
                        got.add("failed: " + error);
                    }
                }));
        return got.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void clarificationTextReachesTheHandler() throws Exception {
        assertEquals("APPLE INC (AAPL, STK) trades on NASDAQ in USD.", clarify("265598"));
        assertEquals("failed: unknown contract 1", clarify("1"));
    }
}
