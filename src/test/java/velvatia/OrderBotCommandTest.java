/*
 * Builds an OrderBotCommand from an order ticket and checks the JSON it serializes to: destination
 * and contract at the top level, the origin id under BOT, and the ticket values under BOT.ORDER.
 */
package velvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenralio.shared.activity.orders.OrderDataParcelable;

/** An order the chat bot proposes goes to the bot's web app with the ticket's values, blanks left out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderBotCommandTest {

    @Test
    public void orderGoesToTheBotWithTheTicketValues() throws Exception {
        // The stop price is not a number, so it must be dropped from the message rather than sent
        // as text.
        OrderDataParcelable order = new OrderDataParcelable().side("B").quantity("10").orderType("LMT")
                .limitPrice("150.25").stopPrice("abc").tif("DAY").outsideRth("true");

        JSONObject message = new OrderBotCommand("bot", "m1", "origin-7", "265598@SMART", order).toJson();

        assertEquals("bot", message.getString("DESTINATION"));
        assertEquals("265598@SMART", message.getString("CEX"));
        JSONObject bot = message.getJSONObject("BOT");
        assertEquals("origin-7", bot.getString("ORIGIN_ID"));
        JSONObject sent = bot.getJSONObject("ORDER");
        assertEquals("10", sent.getString("SIZE"));
        assertEquals("150.25", sent.getString("LP"));
        assertFalse("a stop price that is no number is left out", sent.has("SP"));
        // The outside-regular-hours flag is given as "true" on the ticket and sent as "Y".
        assertEquals("Y", sent.getString("ORTH"));
        assertEquals("B", sent.getString("SIDE"));
    }
}
