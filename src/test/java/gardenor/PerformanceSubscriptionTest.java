/*
 * Checks a PerformanceSubscription from two sides. One side is what it keeps of a received server
 * message. The other is what its message handler writes into an outgoing PRF block, once with the
 * leave flag set and once with it unset. PersistentSettings is initialised with the application
 * context before each test, before any subscription is built. A second test checks that the
 * details fragment's factory hands back the exact params object it was given.
 */
package gardenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenralio.activity.performancedetails.PerformanceDetailsWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * Rules of the performance page: the server's data reaches the page as its "P" payload only;
 * the page's performance block gets the contract and the stored quantity, and the slide-up view
 * only when the page may be left.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceSubscriptionTest {

    @Before
    public void setUp() {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
    }

    /**
     * Every subscription here shares the same key, a null second argument and the same contract
     * string; only the leave flag varies between calls.
     */
    private static PerformanceSubscription subscription(boolean canLeave) {
        return new PerformanceSubscription(new BaseSubscription.SubscriptionKey("perf-test"), null, "265598@SMART", canLeave);
    }

    @Test
    public void dataPassesOnlyItsPayloadAndThePerformanceBlockFollowsQuantityAndLeaveFlag() throws Exception {
        PerformanceSubscription perf = subscription(true);
        // The "P" object comes back as JSON text. The "T" field and the rest of the envelope are
        // dropped.
        assertEquals("{\"R\":5}", perf.preProcessReceivedData(new JSONObject("{\"T\":\"perf\",\"P\":{\"R\":5}}")));
        // An empty "P" object gives null, just as a missing "P" does on the next line, so neither
        // yields an empty payload string.
        assertNull(perf.preProcessReceivedData(new JSONObject("{\"T\":\"perf\",\"P\":{}}")));
        assertNull(perf.preProcessReceivedData(new JSONObject("{\"T\":\"perf\"}")));

        // The quantity is set before the handler runs; the QTY asserted below is this 3.
        perf.setQuantity(3);
        JSONObject message = new JSONObject("{\"PRF\":{}}");
        perf.messageHandler().handlePayload(message);
        JSONObject prf = message.getJSONObject("PRF");
        assertEquals("265598@SMART", prf.getString("CONIDEX"));
        assertEquals(3, prf.getInt("QTY"));
        assertEquals("SLIDEUP", prf.getString("VIEW"));
        // A payload without a PRF key is compared as text before and after handling, which shows
        // the handler adds nothing to it.
        JSONObject noBlock = new JSONObject("{\"other\":1}");
        perf.messageHandler().handlePayload(noBlock);
        assertEquals("{\"other\":1}", noBlock.toString());

        // This is a second, fresh subscription with the leave flag false. It gets no VIEW key, and
        // its QTY is 1 because setQuantity was only called on the first instance.
        JSONObject stays = new JSONObject("{\"PRF\":{}}");
        subscription(false).messageHandler().handlePayload(stays);
        assertFalse(stays.getJSONObject("PRF").has("VIEW"));
        assertEquals(1, stays.getJSONObject("PRF").getInt("QTY"));
    }

    @Test
    public void thePageStartsWithTheParamsItWasCreatedWith() {
        WebAppParams params = new WebAppParams().setConid(265598);
        // assertSame checks identity, not equality: webappInitData returns the very params object
        // passed to create.
        assertSame(params, PerformanceDetailsWebAppFragment.create("265598@SMART", params).webappInitData());
    }
}
