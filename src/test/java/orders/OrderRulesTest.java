/*
 * Builds an order-rules reply with precision 2, required multiple 100, three order types and two
 * time-in-force values, and parses it with OrderRulesResponse.fromResponse. It then checks the
 * rule helpers, the messages OrderUtils gives for bad quantities or cash sizing, and the reference
 * price taken from a record's bid and ask. AndroidResources is initialised in the tests that read
 * message text; the reference-price test does without it.
 */
package orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import app.contracts2.SecurityType;
import app.resources.AndroidResources;

import control.Record;

import messages.ApiError;
import messages.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderUtils;

/** The order rules of a contract, as the server sends them, reject a bad price or quantity with the app's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderRulesTest {

    /**
     * Each call builds and parses a fresh response. The semicolon-separated ORDER_TYPES and TIFS
     * give 3 and 2 entries.
     */
    private static OrderRulesResponse rules() {
        MessageType m = new MessageType(control.AppConfig.TYPE_ORDER_RULES);
        m.put(FieldTags.PRECISION, 2).put(FieldTags.REQUIRED_MULTIPLE, 100).put(FieldTags.SIZE_DISPLAY, "100")
                .put(FieldTags.ORDER_TYPES, "LMT;MKT;STP").put(FieldTags.TIFS, "DAY;GTC");
        return OrderRulesResponse.fromResponse(new ApiError(m.encode()));
    }

    @Test
    public void rulesRejectABadPriceOrQuantity() {
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        OrderRulesResponse rules = rules();
        // 1.234 has three decimals against a precision of 2, while 1.23 fits.
        assertTrue("three decimals with precision 2", rules.isInvalidPrecision(1.234));
        assertFalse(rules.isInvalidPrecision(1.23));
        // 50 is not a multiple of 100.
        assertTrue("below the required multiple", rules.isInvalidMultipleOf(50));
        assertEquals(3, rules.getRules(true).size());
        assertEquals(2, rules.getTifs().size());

        // Quantity 50, given both as a number and as text, on a limit order with the sixth
        // argument false. The result is the multiple-of-100 message.
        String message = OrderUtils.getOrderValidationMessage(50.0, "50", null, new Order(OrderTypeToken.LIMIT), rules,
                false, null, SecurityType.STOCK, false);
        assertEquals("Quantity 50 is not a multiple of 100", message);
        // Null means no complaint: 200 is a multiple of 100.
        assertNull(OrderUtils.getOrderValidationMessage(200.0, "200", null, new Order(OrderTypeToken.LIMIT), rules,
                false, null, SecurityType.STOCK, false));
    }

    @Test
    public void aQuantityBetweenTwoMultiplesIsRefused() {
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        // 150 is above the required multiple yet still not a multiple of it, so it is refused all
        // the same.
        assertEquals("Quantity 150 is not a multiple of 100", OrderUtils.getOrderValidationMessage(150.0, "150", null,
                new Order(OrderTypeToken.LIMIT), rules(), false, null, SecurityType.STOCK, false));
    }

    @Test
    public void onlyAMarketOrderMayBeSizedInCash() {
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        // The sixth argument true asks for cash sizing: a limit order gets this message, while a
        // market order on the next line gets null.
        assertEquals("Cash quantity is not supported for Limit", OrderUtils.getOrderValidationMessage(1000.0, "1000", null,
                new Order(OrderTypeToken.LIMIT), rules(), true, null, SecurityType.STOCK, false));
        assertNull(OrderUtils.getOrderValidationMessage(1000.0, "1000", null, new Order(OrderTypeToken.MARKET), rules(),
                true, null, SecurityType.STOCK, false));
    }

    @Test
    public void ticketPriceIsTheBidForABuyTheAskForASellElseTheMidpoint() {
        Record rec = new Record(new ConidEx(265598, "SMART"));
        rec.liveValues.put(FieldTags.BID, "10.00").put(FieldTags.ASK, "10.10");
        OrderRulesResponse rules = rules();
        // Bid 10.00 is used for side 'B' and ask 10.10 for 'S'. Any other side, here ' ', gives
        // the midpoint (10.00 + 10.10) / 2 = 10.05. All three are compared within 1e-9.
        assertEquals(10.00, OrderUtils.getReferencePrice(rec, 'B', rules), 1e-9);
        assertEquals(10.10, OrderUtils.getReferencePrice(rec, 'S', rules), 1e-9);
        assertEquals(10.05, OrderUtils.getReferencePrice(rec, ' ', rules), 1e-9);
    }
}
