package control;

import java.math.BigDecimal;

/**
 * Price rules of a contract: how many decimals (or which fraction denominators) a price has, and
 * whether zero, negative or unlimited values are allowed. The statics name the sentinel values the
 * order-entry fields use for "no value", "unset" and "empty".
 */
public class AppLocale {
    /** No price: the field has no value. */
    public static final double NO_VALUE = Double.MAX_VALUE;
    /** A value that could not be read. */
    public static final double UNDEFINED_VALUE = -Double.MAX_VALUE;
    /** The field was left blank. */
    public static final Double EMPTY = Double.NaN;
    /** Not set by the user yet. */
    public static final Double UNSET_VALUE = Double.MAX_VALUE;
    public static final Double HIGHEST = Double.MAX_VALUE;
    public static final Double LOWEST = Double.MIN_VALUE;
    public static final String UNSET_TEXT = "";
    public static final String BLANK_TEXT = "";
    public static final String UNDEFINED_TEXT = "-";
    /** The label shown for the "no limit" position of a wheel. */
    public static final String SPECIAL_LABEL = "\u221e";
    /** Markers that an amount may be typed as: a token or a blank. */
    public static final String TOKEN_MARKER = "*";
    public static final String SPACE_MARKER = " ";

    private static final AppLocale DEFAULT = new AppLocale(2, null);

    private int m_decimals;
    private int[] m_denominators;
    private String m_displayRule;
    private boolean m_allowNegative;
    private boolean m_allowDecimals = true;
    private boolean m_allowZero;
    private boolean m_unlimited;
    private boolean m_inputMode;
    private boolean m_flagC;

    public AppLocale(int decimals, int[] denominators) {
        m_decimals = decimals;
        m_denominators = denominators;
    }

    public AppLocale(AppLocale other) {
        this(other.m_decimals, other.m_denominators);
        m_displayRule = other.m_displayRule;
        m_allowNegative = other.m_allowNegative;
        m_allowDecimals = other.m_allowDecimals;
        m_allowZero = other.m_allowZero;
        m_unlimited = other.m_unlimited;
    }

    // ---- statics ----

    public static AppLocale getDefault() { return DEFAULT; }
    public static AppLocale current() { return DEFAULT; }
    public static AppLocale create() { return new AppLocale(DEFAULT); }
    public static AppLocale copyOf(AppLocale other) { return other == null ? create() : new AppLocale(other); }

    /** Rules from the server's display rule (decimals) and display value (e.g. "4,64" for fractions). */
    public static AppLocale create(Object displayRule, Object displayValue) {
        AppLocale rules = create();
        if (displayRule != null) {
            rules.m_displayRule = String.valueOf(displayRule);
            try {
                rules.m_decimals = Integer.parseInt(rules.m_displayRule.trim());
            } catch (NumberFormatException ignored) {
                // not a decimal count: keep the default
            }
        }
        if (displayValue != null) {
            rules.m_denominators = parseDenominators(String.valueOf(displayValue));
        }
        return rules;
    }

    /** Rules with the decimals and the fraction denominators ("4,64"). */
    public static AppLocale formatFor(int decimals, String denominators) {
        return new AppLocale(decimals, parseDenominators(denominators));
    }

    private static int[] parseDenominators(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String[] parts = text.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }

    static String plain(double value) {
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    public static boolean isNaN(Double value) { return value != null && value.isNaN(); }
    public static boolean isMaxValue(Double value) { return value != null && value == Double.MAX_VALUE; }
    public static boolean isUnset(Double value) { return value == null || value == Double.MAX_VALUE; }
    public static boolean isUnlimited(Double value) { return isMaxValue(value); }
    public static boolean isEmptyValue(Double value) { return value == null || value.isNaN(); }
    public static boolean isInvalidValue(Double value) { return value != null && (value.isInfinite() || value == UNDEFINED_VALUE); }
    public static boolean isInvalid(Double value) { return value == null || value.isNaN() || value.isInfinite(); }
    public static boolean isInvalidPrice(Double value) { return isInvalid(value) || isUnset(value) || value == UNDEFINED_VALUE; }
    public static boolean isPositive(Double value) { return value != null && value > 0; }
    public static boolean isBlank(String text) { return text == null || text.trim().length() == 0; }
    public static boolean isUnsetText(String text) { return text == null || UNSET_TEXT.equals(text.trim()); }
    public static boolean isUndefinedText(String text) { return UNDEFINED_TEXT.equals(text == null ? null : text.trim()); }
    public static boolean isTokenText(String text) { return TOKEN_MARKER.equals(text == null ? null : text.trim()); }
    public static boolean isSpecialLabel(String text) { return SPECIAL_LABEL.equals(text); }
    public static boolean isSpecialLabel(CharSequence text) { return text != null && isSpecialLabel(text.toString()); }

    // ---- rules ----

    public int decimals() { return m_decimals; }
    public boolean isCompact() { return m_denominators == null && m_decimals == 0; }
    public boolean isZeroAllowed() { return m_allowZero; }
    public void setAllowZero(boolean allow) { m_allowZero = allow; }
    public boolean isNegativeAllowed() { return m_allowNegative; }
    public void setAllowNegative(boolean allow) { m_allowNegative = allow; }
    public void setAllowDecimals(boolean allow) { m_allowDecimals = allow; }
    public void setUnlimited(boolean unlimited) { m_unlimited = unlimited; }
    public boolean isMinUnbounded() { return m_allowNegative; }
    public boolean isMinZero() { return !m_allowNegative && m_allowZero; }
    public boolean isUnclamped() { return m_unlimited; }
    public boolean usesZeroFloor() { return !m_allowNegative; }
    public void setInputMode(boolean inputMode) { m_inputMode = inputMode; }
    public void setFlagC(boolean flag) { m_flagC = flag; }
    public Double boxedValue() { return NO_VALUE; }

    /**
     * Reads a price: decimal text, or "whole'fraction" / "whole fraction/denominator" when the rules
     * have denominators. Null for text that is not a price.
     */
    /** The price of a bound's text under these rules; an empty or unreadable bound is the unset price (NO_VALUE). */
    public PriceValue ruleFor(String text) {
        ParsedPrice price = parse(text);
        return price != null ? price : new PriceValue(NO_VALUE);
    }

    public ParsedPrice parse(String text) {
        if (isBlank(text)) {
            return null;
        }
        String t = text.trim();
        try {
            int tick = t.indexOf('\'');
            if (tick >= 0 && m_denominators != null && m_denominators.length > 0) {
                double whole = tick == 0 ? 0 : Double.parseDouble(t.substring(0, tick));
                double part = Double.parseDouble(t.substring(tick + 1));
                int den = m_denominators[m_denominators.length - 1];
                return new ParsedPrice(whole + Math.signum(whole == 0 ? 1 : whole) * part / den, t);
            }
            int slash = t.indexOf('/');
            if (slash > 0) {
                String left = t.substring(0, slash).trim();
                double den = Double.parseDouble(t.substring(slash + 1).trim());
                int space = left.lastIndexOf(' ');
                double whole = space > 0 ? Double.parseDouble(left.substring(0, space).trim()) : 0;
                double num = Double.parseDouble(space > 0 ? left.substring(space + 1) : left);
                return new ParsedPrice(whole + (whole < 0 ? -num : num) / den, t);
            }
            double v = Double.parseDouble(t.replace(",", ""));
            if (!m_allowDecimals && v != Math.rint(v)) {
                return null;
            }
            return new ParsedPrice(v, t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value of a price text (an increment of the order rules); null for text that is not a price. */
    public ParsedPrice toValue(String text) {
        return parse(text);
    }

    public Double parseValue(String text) {
        ParsedPrice p = parse(text);
        return p == null ? EMPTY : Double.valueOf(p.toDouble());
    }

    public Double parsePrice(String text) {
        ParsedPrice p = parse(text);
        return p == null ? null : p.toDouble();
    }

    public Double toDoubleOrNull(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return parsePrice(String.valueOf(value));
    }

    public double toDouble(Object value) {
        Double d = toDoubleOrNull(value);
        return d == null ? 0.0 : d;
    }

    /** Prices written with as many decimals as the increment needs (0.25 gives two). */
    public PriceFormatter createFormatter(double increment) {
        return new PriceFormatter(this, increment);
    }

    /** The text of a price with this rule's decimals. */
    public String format(double value) {
        if (value == NO_VALUE) {
            return BLANK_TEXT;
        }
        return BigDecimal.valueOf(value).setScale(Math.max(0, m_decimals), java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** A value split into sign, whole and fraction parts as this rule writes it; null for no value. */
    public PriceParts partsOf(Double value) {
        if (value == null || isUnset(value) || value.isNaN()) {
            return null;
        }
        return new PriceParts(value, format(value));
    }

    /** A price read from text and split as partsOf does; null for text that is not a price. */
    public PriceParts parseText(String text) {
        ParsedPrice p = parse(text);
        return p == null ? null : partsOf(p.toDouble());
    }

    /** The value a marker stands for: the top of the range for a token, nothing for a blank. */
    public PriceValue fromMarker(String marker) {
        return TOKEN_MARKER.equals(marker) ? new PriceValue(HIGHEST, marker) : null;
    }

    /** The price entry of a value (a wheel's pick turned back into a price); null for no number. */
    public PriceValue findEntry(Double value) {
        return value == null || isInvalid(value) ? null : fromValue(value);
    }

    /** A value as a price under these rules, shown with this rule's decimals. */
    public PriceValue fromValue(double value) {
        return new PriceValue(value, format(value));
    }

    /** A field's value as a price under these rules; null for no value (null, unset or blank). */
    public PriceValue toPrice(Double value) {
        return value == null || isUnset(value) || value.isNaN() ? null : fromValue(value);
    }

    /** A step size as a price under these rules (the wheel's step). */
    public PriceValue toStep(double step) {
        return fromValue(step);
    }

    @Override
    public String toString() {
        return "AppLocale[" + m_decimals + (m_denominators == null ? "" : "," + java.util.Arrays.toString(m_denominators)) + "]";
    }
}
