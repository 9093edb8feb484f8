/*
 * Checks where AttachOrderHolder places an attached profit taker (`true`) or stop loss (`false`)
 * against a parent order. `parent` fakes the parent as ClientServices with one mutable price.
 * `rules` gives two price bands. guessPrice is tested directly; createAttachedOrder is tested with
 * a rule preset and with a parent that has no price, where it falls back to the quote midpoint.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import control.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orders.CostReportInfo;
import orders.OrderPreset;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

/** Where the ticket puts an attached profit taker / stop loss: one increment beyond the parent, or the rule's preset. */
@RunWith(RobolectricTestRunner.class)
public class AttachOrderHolderTest {

    /** A parent order as the bracket sees it. */
    private static ClientServices parent(char side, Long orderId, String price, String type) {
        // Only side, order id, order type and price carry values; the other getters return null or
        // false.
        return new ClientServices() {
            // One field backs both getCurrentPrice and getLastPrice, so a price the holder writes
            // through setLastPrice is what both getters then return.
            String m_price = price;
            @Override public char side() { return side; }
            @Override public Long orderId() { return orderId; }
            @Override public String getAccount() { return null; }
            @Override public String getOrderType() { return type; }
            @Override public String getTimeInForce() { return null; }
            @Override public Number getSize() { return null; }
            @Override public String getContractKey() { return null; }
            @Override public boolean isWhatIf() { return false; }
            @Override public String getCurrentPrice() { return m_price; }
            @Override public String getLastPrice() { return m_price; }
            @Override public void setLastPrice(String p) { m_price = p; }
        };
    }

    /** Price steps of 0.01 below 100 and 0.05 from 100 up. */
    private static OrderRulesResponse rules() {
        OrderRulesResponse rules = new OrderRulesResponse();
        // The array is sized for the two addIncrement calls that follow.
        rules.priceIncrements = new double[2];
        // From 0 the step is 0.01; from 100 up it is 0.05.
        rules.addIncrement(0, "0.01", 0);
        rules.addIncrement(100, "0.05", 1);
        return rules;
    }

    @Test
    public void guessIsOneIncrementBeyondTheParentOnTheBracketsSide() {
        Record rec = new Record(new ConidEx(265598, "SMART"));
        OrderRulesResponse rules = rules();
        ClientServices buy = parent('B', 7L, "100.03", OrderTypeToken.LIMIT.getKey());
        // A buy at 100.03 lies in the 0.05 band: its profit taker is placed above it at 100.10 and
        // its stop loss at 100.00.
        assertEquals(100.10, new AttachOrderHolder(true).guessPrice(rec, rules, buy), 1e-9);
        assertEquals(100.00, new AttachOrderHolder(false).guessPrice(rec, rules, buy), 1e-9);
        ClientServices sell = parent('S', 7L, "100.03", OrderTypeToken.LIMIT.getKey());
        // For a sell the sides swap: the stop loss is the order placed above the parent, at the
        // same 100.10 as a buy's profit taker.
        assertEquals(100.10, new AttachOrderHolder(false).guessPrice(rec, rules, sell), 1e-9);
        // below the parent the step of the lower band applies: 100 - 0.05 falls under 100, so 100 - 0.01
        ClientServices sellAt100 = parent('S', 7L, "100.00", OrderTypeToken.LIMIT.getKey());
        assertEquals(99.99, new AttachOrderHolder(true).guessPrice(rec, rules, sellAt100), 1e-9);
        // a stop loss under a buy at 0.01 would be at 0: not allowed
        assertNull(new AttachOrderHolder(false).guessPrice(rec, rules, parent('B', 7L, "0.01", OrderTypeToken.LIMIT.getKey())));
    }

    @Test
    public void attachedOrderTakesTheRulesPresetOnlyOnTheRightSideOfTheParent() {
        Record rec = new Record(new ConidEx(265598, "SMART"));
        OrderRulesResponse rules = rules();
        // The current rule gets default brackets whose profit taker preset carries a limit price;
        // the first case below sets it to 95.0.
        rules.setCurrentRule(CostReportInfo.create("preset;A;B", rules.getPriceRules()));
        OrderPreset brackets = new OrderPreset();
        OrderPreset profit = new OrderPreset();
        profit.setLimitPrice(95.0);
        brackets.setProfitTakerPreset(profit);
        rules.getCurrentRule().setDefaultBrackets(brackets);

        // a profit taker below a buy at 100 is on the wrong side: the guess is used instead
        AttachOrderHolder wrongSide = new AttachOrderHolder(true);
        wrongSide.createAttachedOrder(rules, rec, parent('B', 5L, "100.00", OrderTypeToken.LIMIT.getKey()));
        // Falls back to the guess: one 0.05 step above the buy at 100.00. The attached order
        // sells, the opposite side of the parent.
        assertEquals("100.05", wrongSide.getOrder().getPrice());
        assertEquals("S", wrongSide.getOrder().getSide());
        assertEquals(OrderTypeToken.PROFIT_TAKER.getKey(), wrongSide.getOrder().getOrderType());

        // The preset object already attached to the rule is changed in place. A fresh holder then
        // reads 110.0, which is above the buy, so the preset is used and shown with two decimals.
        profit.setLimitPrice(110.0);
        AttachOrderHolder preset = new AttachOrderHolder(true);
        preset.createAttachedOrder(rules, rec, parent('B', 5L, "100.00", OrderTypeToken.LIMIT.getKey()));
        assertEquals("110.00", preset.getOrder().getPrice());
    }

    @Test
    public void parentWithoutPriceUsesTheMidpointElseTheAttachIsOff() {
        Record rec = new Record(new ConidEx(265598, "SMART"));
        // Bid 99.90 and ask 100.10 give a midpoint of 100.0 for a parent that has no price.
        rec.liveValues.put(FieldTags.BID, "99.90").put(FieldTags.ASK, "100.10");
        ClientServices stop = parent('B', null, null, OrderTypeToken.STOP.getKey());
        AttachOrderHolder stopLoss = new AttachOrderHolder(false);
        stopLoss.createAttachedOrder(rules(), rec, stop);
        // The holder wrote the midpoint back into the parent, so the parent now reports "100.0".
        assertEquals("100.0", stop.price());
        // 100 - 0.05 falls under 100, where the step is 0.01
        assertEquals("99.99", stopLoss.getOrder().getPrice());
        assertTrue(stopLoss.isAttachEnabled());

        AttachOrderHolder none = new AttachOrderHolder(true);
        // A new record without quotes and a parent without a price leave nothing to price from, so
        // no order is made and attaching is turned off.
        none.createAttachedOrder(rules(), new Record(new ConidEx(1, "SMART")), parent('B', null, null, OrderTypeToken.STOP.getKey()));
        assertNull(none.getOrder());
        assertFalse(none.isAttachEnabled());
    }
}
