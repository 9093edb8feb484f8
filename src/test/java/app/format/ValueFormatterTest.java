/*
 * Checks the static formatter on order messages built with the fixed values 1.25, 3.0 and NaN. The
 * first two keep their own decimals, while the NaN value and a missing expiry give null. The
 * contract label takes its parts from the event code and the three texts.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.AndroidResources;
import control.PositionEventType;
import orders.OrderMessageDialog;

/**
 * An order message's values keep the decimals they have; its contract label is the event's short
 * text and, for a position change, the transaction's text (else its long text); no event, no label.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {

    @Before
    public void setUp() {
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Every message has the same null fifth argument and the same three values, so only the event
     * code and the texts vary between cases.
     */
    private static OrderMessageDialog message(Character event, String shortText, String longText, String transaction) {
        return new OrderMessageDialog(event, shortText, longText, transaction, null, 1.25, 3.0, Double.NaN);
    }

    @Test
    public void valuesAndLabels() {
        OrderMessageDialog invest = message('I', "AAPL", "Apple Inc", "Invested 100 USD");
        assertEquals("1.25", ValueFormatter.formatPrimaryValue(invest));
        assertEquals("3.0", ValueFormatter.formatSecondaryValue(invest));
        assertNull("an invalid value is not shown", ValueFormatter.formatTertiaryValue(invest));
        assertNull(ValueFormatter.formatExpiryDate(invest, null));

        // Event 'I' with a transaction text gives the short text and the transaction text, joined
        // by one space.
        assertEquals("AAPL Invested 100 USD", ValueFormatter.buildContractLabel(invest, false).toString());
        // With an empty short text and no transaction, the label is the event type's short label
        // followed by the long text.
        assertEquals(PositionEventType.INVEST.getShortLabel() + " Apple Inc",
                ValueFormatter.buildContractLabel(message('I', "", "Apple Inc", null), false).toString());
        assertEquals("a buy is no position change: its own short label, the long text",
                PositionEventType.BUY.getShortLabel() + " Apple Inc",
                ValueFormatter.buildContractLabel(message('B', "AAPL", "Apple Inc", "Invested"), false).toString());
        // A null event gives an empty label even though all three texts are set.
        assertEquals("", ValueFormatter.buildContractLabel(message(null, "AAPL", "Apple Inc", null), false).toString());
    }
}
