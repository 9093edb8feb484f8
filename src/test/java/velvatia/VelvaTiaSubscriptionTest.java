/*
 * Runs one VelvaTiaSubscription through a conversation in order. First come its flags before any
 * message. Then inbound server messages are turned into page actions by
 * preProcessCustomReceivedData. Last, page input is turned into server messages by
 * preProcessCustomSentData. The steps share the subscription's state, since the message id and the
 * session state set by inbound messages change what later calls return.
 */
package velvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The chat bot's session: the server's bot messages become page actions (HS: attributes, BT: a
 * message, NA: nothing for the page), the page's input goes to the server as T/P messages, and
 * the subscribe flags ask for a fresh session until the first bot message arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VelvaTiaSubscriptionTest {

    @Test
    public void botMessagesBecomePageActionsAndInputGoesToTheServer() throws Exception {
        zenralio.shared.persistent.PersistentSettings.init(RuntimeEnvironment.getApplication());
        VelvaTiaSubscription bot = new VelvaTiaSubscription(new BaseSubscription.SubscriptionKey("bot-test"));
        List flags = bot.getSubscriptionFlags();
        assertTrue(flags.contains("FORCE_SUBSCRIBE"));
        assertTrue(flags.contains("BOT2_1") && flags.contains("SSO"));

        // An HS message becomes setAttribs. With FG set to 1, the page gets the microphone off and
        // a size of 16.
        JSONObject hello = new JSONObject(bot.preProcessCustomReceivedData(
                new JSONObject("{\"T\":\"HS\",\"P\":{\"FG\":\"1\"}}")));
        assertEquals("setAttribs", hello.getString("action"));
        assertFalse(hello.getJSONObject("data").getBoolean("mic"));
        assertEquals(16, hello.getJSONObject("data").getInt("size"));

        // A BT message becomes a message action carrying the CT text. Its MID is remembered and
        // appears in the next command.
        JSONObject message = new JSONObject(bot.preProcessCustomReceivedData(
                new JSONObject("{\"T\":\"BT\",\"P\":{\"MID\":\"m7\",\"CT\":{\"text\":\"Buy 10 AAPL?\"}}}")));
        assertEquals("message", message.getString("action"));
        assertEquals("Buy 10 AAPL?", message.getJSONObject("data").getString("text"));
        assertFalse("a session exists once a bot message came", bot.getSubscriptionFlags().contains("FORCE_SUBSCRIBE"));
        assertEquals("m7", bot.createCommand().toJson().getString("MID"));

        // An NA message gives the page nothing (null), yet its MID still replaces the stored one.
        assertNull(bot.preProcessCustomReceivedData(new JSONObject("{\"T\":\"NA\",\"P\":{\"MID\":\"m8\",\"action\":\"other\"}}")));
        assertEquals("m8", bot.messageId);

        // User input goes out with type IN and the page's data as P. Feedback goes out as FB, and
        // a vrStart action yields null, so nothing is sent.
        JSONObject input = new JSONObject(bot.preProcessCustomSentData(
                new JSONObject("{\"action\":\"userInput\",\"data\":{\"text\":\"yes\"}}"), "userInput"));
        assertEquals("IN", input.getString("T"));
        assertEquals("yes", input.getJSONObject("P").getString("text"));
        assertEquals("FB", new JSONObject(bot.preProcessCustomSentData(
                new JSONObject("{\"data\":{\"rating\":1}}"), "feedback")).getString("T"));
        assertNull(bot.preProcessCustomSentData(new JSONObject("{\"data\":{}}"), "vrStart"));
    }
}
