/*
 * Calls MoneyMath's static add, subtract and parse methods with rules from AppLocale.create, in
 * one case with negatives allowed, and compares each result's getValue. A null result means the
 * input was rejected.
 */
package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import control.AppLocale;

/**
 * The arithmetic of the price fields' +/- steps: decimal-exact, floored at zero unless the rules
 * allow negatives; typed amounts read under the rules, with the marker and blank cases.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyMathTest {

    @Test
    public void stepsAreExactAndFloored() {
        AppLocale rules = AppLocale.create();
        // In plain doubles 0.3 - 0.1 is 0.19999999999999998 and 0.1 + 0.2 is 0.30000000000000004;
        // a delta of 0.0 demands exactly 0.2 and 0.3.
        assertEquals(0.2, MoneyMath.subtractAmount(0.3, rules, 0.1, null).getValue(), 0.0);
        assertEquals(0.3, MoneyMath.addAmount(0.1, rules, 0.2, null).getValue(), 0.0);
        // 0.05 - 0.1 would be -0.05; without allowNegative the result is floored to 0.
        assertEquals(0.0, MoneyMath.subtractAmount(0.05, rules, 0.1, null).getValue(), 0.0);

        AppLocale signed = AppLocale.create();
        signed.setAllowNegative(true);
        // With negatives allowed and -1.0 as the last argument, 0.05 - 0.1 stays at -0.05; the
        // same call with null returns 0.1.
        assertEquals(-0.05, MoneyMath.subtractAmount(0.05, signed, 0.1, -1.0).getValue(), 1e-12);
        assertEquals(0.1, MoneyMath.subtractAmount(0.05, signed, 0.1, null).getValue(), 1e-12);
    }

    @Test
    public void typedAmounts() {
        AppLocale rules = AppLocale.create();
        assertEquals(12.5, MoneyMath.parseAmount("12.5", false, false, false, rules).getValue(), 0.0);
        // A space inside the number makes it unparseable, which gives null.
        assertNull(MoneyMath.parseAmount("12 5", false, false, false, rules));
        // An empty string gives 0 when the first flag is false and null when it is true.
        assertEquals(0.0, MoneyMath.parseAmount("", false, false, false, rules).getValue(), 0.0);
        assertNull(MoneyMath.parseAmount("", true, false, false, rules));
        // The marker "*" parses to AppLocale.HIGHEST.
        assertEquals(AppLocale.HIGHEST, MoneyMath.parseAmount("*", false, false, false, rules).getValue());
        assertNull(MoneyMath.parseAmount("abc", false, false, false, rules));
    }
}
