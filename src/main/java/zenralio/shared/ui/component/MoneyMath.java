/*
 * Static price helpers: add, subtract and one-tick steps on a locale's decimal grid, bounds
 * clamping, and parsing of typed text into a PriceValue. Arithmetic goes through
 * BigDecimal.valueOf, which starts from each double's shortest decimal form, so 0.3 minus 0.1
 * gives 0.2 rather than 0.19999999999999998. The add, subtract and step methods fall back to
 * AppLocale.getDefault() for a null locale, bound the raw result, then pass it to
 * locale.fromValue.
 */
package zenralio.shared.ui.component;

import java.math.BigDecimal;

import zenralio.shared.activity.orders.ClickIgnoreWhilePendingListener;
import control.AppLocale;
import control.PriceValue;
import utils.Logger;
import strings.StringUtils;

public abstract class MoneyMath extends WheelPickerPanel {

    /**
     * Clamps with amount2 as clampAmount's min_amount and min_amount as its max_amount, so the
     * ceiling is Double.MAX_VALUE minus amount2 and the floor, for locales without a zero floor,
     * is min_amount, or amount2 when that is null.
     */
    public static PriceValue subtractAmount(double amount1, AppLocale currentLocale, double amount2, Double min_amount) {
        AppLocale locale = currentLocale != null ? currentLocale : AppLocale.getDefault();
        BigDecimal bigDecAmount = BigDecimal.valueOf(amount1);
        BigDecimal bigDecAmount2 = BigDecimal.valueOf(amount2);
        bigDecAmount = bigDecAmount.subtract(bigDecAmount2);
        double amount = bigDecAmount.doubleValue();
        return locale.fromValue(clampAmount(amount, locale, amount2, min_amount));
    }

    /**
     * Same clamping as subtractAmount; 1.1 plus 2.2 sums to exactly 3.3 here, not the double
     * result 3.3000000000000003.
     */
    public static PriceValue addAmount(double amount1, AppLocale currentLocale, double amount2, Double min_amount) {
        AppLocale locale = currentLocale != null ? currentLocale : AppLocale.getDefault();
        BigDecimal bigDecAmount = BigDecimal.valueOf(amount1);
        BigDecimal bigDecAmount2 = BigDecimal.valueOf(amount2);
        bigDecAmount = bigDecAmount.add(bigDecAmount2);
        double amount = bigDecAmount.doubleValue();
        return locale.fromValue(clampAmount(amount, locale, amount2, min_amount));
    }

    /**
     * The next price one increment of the rules (10^-decimals) above price. ticked is price on the
     * rules' grid: when rounding already went up, the grid price is the step. A limit caps the result.
     */
    public static PriceValue stepUp(double price, AppLocale rules, double ticked, Double limit) {
        AppLocale locale = rules != null ? rules : AppLocale.getDefault();
        // With 2 decimals and price 1.23, a ticked 1.24 (rounding went up) is returned as is,
        // while a ticked 1.23 becomes 1.23 + 0.01 = 1.24.
        double next = ticked > price ? ticked : BigDecimal.valueOf(ticked).add(increment(locale)).doubleValue();
        return locale.fromValue(limit != null ? Math.min(next, limit) : next);
    }

    /** As stepUp, one increment below; rules without negative prices stop at 0, a limit is the floor. */
    public static PriceValue stepDown(double price, AppLocale rules, double ticked, Double limit) {
        AppLocale locale = rules != null ? rules : AppLocale.getDefault();
        // With 2 decimals and price 1.235, a ticked 1.23 (rounding went down) is returned as is,
        // while a ticked 1.24 becomes 1.23.
        double next = ticked < price ? ticked : BigDecimal.valueOf(ticked).subtract(increment(locale)).doubleValue();
        if (!locale.isNegativeAllowed()) {
            next = Math.max(next, 0.0);
        }
        return locale.fromValue(limit != null ? Math.max(next, limit) : next);
    }

    /**
     * One unit in the last decimal place: 2 decimals give 0.01, 0 gives 1, and negative decimals
     * are treated as 0.
     */
    private static BigDecimal increment(AppLocale locale) {
        return BigDecimal.ONE.movePointLeft(Math.max(0, locale.decimals()));
    }

    /**
     * Returns null when parsing fails. Empty text becomes 0.0 unless returnNullIfInvalid or
     * returnMaxIfInvalid is set, so returnMinIfInvalid only matters with one of those; the empty
     * branch then prefers TOKEN_MARKER for min over SPACE_MARKER for max.
     */
    public static PriceValue parseAmount(String amount, boolean returnNullIfInvalid, boolean returnMaxIfInvalid, boolean returnMinIfInvalid, AppLocale currentLocale) {
        String stripped = ClickIgnoreWhilePendingListener.normalizeAmountText(amount);
        if (StringUtils.isEmpty(stripped) && !returnNullIfInvalid && !returnMaxIfInvalid) {
            stripped = String.valueOf(0.0);
        }

        PriceValue result = null;
        if (StringUtils.isNotEmpty(stripped)) {
            if (AppLocale.isTokenText(stripped)) {
                result = currentLocale.fromMarker(AppLocale.TOKEN_MARKER);
            } else if (Logger.contains(amount, " ")) {
                result = currentLocale.fromMarker(AppLocale.SPACE_MARKER);
            } else {
                try {
                    result = currentLocale.parse(stripped);
                } catch (NumberFormatException unused) {
                }
            }
        } else if (returnMinIfInvalid) {
            result = currentLocale.fromMarker(AppLocale.TOKEN_MARKER);
        } else if (returnMaxIfInvalid) {
            result = currentLocale.fromMarker(AppLocale.SPACE_MARKER);
        }

        return result;
    }

    /**
     * Returns amount unchanged for a null or unclamped locale. Otherwise the ceiling is
     * Double.MAX_VALUE minus min_amount, and the floor is 0 for zero-floor locales, else
     * max_amount when non-null, else min_amount; min_amount 5, max_amount null and amount 3 give
     * 5.
     */
    public static double clampAmount(double amount, AppLocale currentLocale, Double min_amount, Double max_amount) {
        if (currentLocale != null && !currentLocale.isUnclamped()) {
            if (currentLocale.usesZeroFloor()) {
                amount = Math.min(Double.MAX_VALUE - min_amount, Math.max(amount, 0.0D));
            } else {
                double min_amount2 = max_amount != null ? max_amount : min_amount;
                amount = Math.min(Double.MAX_VALUE - min_amount, Math.max(amount, min_amount2));
            }
        }

        return amount;
    }

    protected MoneyMath() {
        super(null);
    }
}
