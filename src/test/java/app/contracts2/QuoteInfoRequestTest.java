/*
 * Sends a quote-info request through AppConfig to a StandInOrders server built for each test. It
 * collects what QuoteInfoCommand's callback receives: the JSON object on success, or "error: "
 * plus the message. The request asks for three semicolon-separated keys of 265598@NASDAQ.
 */
package app.contracts2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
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
import orders.StandInOrders;

/**
 * The quote-info request of the quote-info permission sheet, sent as the sheet sends it:
 * the placeholders of the asked keys come back to QuoteInfoCommand's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuoteInfoRequestTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void placeholdersOfTheAskedKeysComeBack() throws Exception {
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(2);
        // The expected reply holds only exchange and currency, so the key "other" gets no entry.
        AppConfig.instance().sendQuoteInfoRequest(ScopedMessage.create("265598@NASDAQ", "exchange;currency;other"),
                new QuoteInfoCommand(new QuoteInfoCommand.QuoteInfoCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        got.add(response);
                    }

                    @Override
                    public void onError(String error) {
                        got.add("error: " + error);
                    }
                }));
        Object reply = got.poll(5, TimeUnit.SECONDS);
        // String.valueOf turns a null (no reply within five seconds) into "null" and a JSONObject
        // into its compact text. One string comparison therefore covers every outcome.
        assertEquals("{\"exchange\":\"NASDAQ\",\"currency\":\"USD\"}", String.valueOf(reply));
    }
}
