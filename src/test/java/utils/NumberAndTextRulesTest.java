/*
 * Pins down, with fixed inputs and expected outputs, several utility rules: how NumberUtils
 * formats and parses numbers, how Logger treats the maximum value of a type as unset, how
 * MessageBuilder splits and cleans text, and how OrderedMap and ThresholdCounter behave. The tests
 * share no state.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The number and text rules the utilities rest on: abbreviations and quantity parsing, the
 * "unset" marker, zero-padded date parts, field splitting, and ordered-map / threshold order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberAndTextRulesTest {

    @Test
    public void abbreviatesLargeNumbersAndParsesSuffixedQuantities() {
        assertEquals("999", NumberUtils.formatLong(999));
        // 1234 is shown in thousands with one decimal, giving 1.2K, while 999 stays unabbreviated.
        assertEquals("1.2K", NumberUtils.formatLong(1234));
        assertEquals("2.5M", NumberUtils.formatShortLong(2500000));
        assertEquals("1.3", NumberUtils.formatHundredths(1250));
        // Double.MAX_VALUE is the unset marker checked in the next test, so fixed formatting
        // renders it as an empty string.
        assertEquals("", NumberUtils.formatFixed(Double.MAX_VALUE, 2));
        assertEquals("1,234.50", NumberUtils.formatFixed(1234.5, 2));

        // The grouping comma is dropped and the K suffix multiplies by a thousand, so 1500 times
        // 1000 gives 1,500,000. A percent sign is stripped without scaling, and text with no
        // number gives null.
        assertEquals(1500000.0, NumberUtils.parseQuantity("1,500K"), 0.0);
        assertEquals(50.0, NumberUtils.parseQuantity("50%"), 0.0);
        assertNull(NumberUtils.parseQuantity("n/a"));
        // An unparsable long comes back as Long.MAX_VALUE, the unset marker, rather than as an
        // exception.
        assertEquals(Long.MAX_VALUE, NumberUtils.parseLong("abc"));
        assertEquals(-2L, NumberUtils.parseLongWithRounding("-2.7", NumberUtils.ParseLongRoundType.APPLY_FLOOR));
    }

    @Test
    public void unsetMarkerIsTheTypesMaxValue() {
        assertTrue(Logger.isUnset(Double.MAX_VALUE));
        assertTrue(Logger.isUnset(Integer.MAX_VALUE));
        // null also counts as unset while zero is a real value, and NaN is not valid even though
        // it is not the marker.
        assertTrue(Logger.isUnset(null));
        assertFalse(Logger.isUnset(0.0));
        assertFalse(Logger.isValid(Double.NaN));
        assertTrue(Logger.isValid(12.5));
        assertTrue(Logger.isNegative(-1));
        // The marker is not reported as negative.
        assertFalse(Logger.isNegative(Double.MAX_VALUE));
        assertTrue(Logger.isEmpty(Arrays.asList()));
        assertEquals(Integer.valueOf(7), Logger.valueOrDefault(null, 7));
    }

    @Test
    public void datePartsAreZeroPaddedAndFieldsSplitKeepingEmptyParts() {
        // Padding only widens. 7 at width 2 gives 07 and 5 at width 3 gives 005, while 123 keeps
        // all three digits at width 2.
        assertEquals("07", NumberUtils.formatPair(7, 2));
        assertEquals("123", NumberUtils.formatPair(123, 2));
        assertEquals("005", NumberUtils.formatPair(5, 3));

        // split keeps every empty field, including the one after the trailing separator, while
        // text2list drops that trailing empty field. A null input splits to an empty list.
        assertEquals(Arrays.asList("a", "", "c", ""), MessageBuilder.split("a;;c;", ";"));
        assertEquals(Arrays.asList("a", "", "c"), MessageBuilder.text2list("a;;c;", ";"));
        assertTrue(MessageBuilder.split(null, ";").isEmpty());
        // normalize removes the currency sign, the space and the grouping comma, and keeps the
        // decimal point.
        assertEquals("1234.50", MessageBuilder.normalize("$ 1,234.50"));
    }

    @Test
    public void orderedMapKeepsFirstStoreOrderAndCounterFiresAtThreshold() {
        OrderedMap map = new OrderedMap();
        map.store("b", 1);
        map.store("a", 2);
        // Storing an existing key returns the previous value and keeps the key's first position,
        // so enumeration still gives b before a.
        assertEquals(1, map.store("b", 3));
        Enumeration keys = map.entries();
        assertEquals("b", keys.nextElement());
        assertEquals("a", keys.nextElement());
        assertFalse(keys.hasMoreElements());
        assertEquals(3, map.lookupValue("b"));

        final int[] fired = {0};
        // With a threshold of 3 and a start of 0, seven increments fire at the third and the
        // sixth. The count restarts after each firing, leaving 1.
        ThresholdCounter counter = new ThresholdCounter(3, () -> fired[0]++, 0);
        for (int i = 0; i < 7; i++) {
            counter.increment();
        }
        assertEquals(2, fired[0]);
        assertEquals(1, counter.getCount());
    }
}
