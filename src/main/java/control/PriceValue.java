package control;

/**
 * A price read under price rules: the number and the text it was read from (or is shown as).
 */
public class PriceValue {
    private final double m_value;
    private final String m_text;

    public PriceValue(double value, String text) {
        m_value = value;
        m_text = text;
    }

    public PriceValue(double value) {
        this(value, null);
    }

    public double value() { return m_value; }
    public double toDouble() { return m_value; }
    public double doubleValue() { return m_value; }
    public double asDouble() { return m_value; }
    public Double toBoxedDouble() { return m_value; }
    public Double asDoubleObject() { return m_value; }
    public Double getValue() { return m_value; }
    public Double amount() { return m_value; }
    public double getDoubleValue() { return m_value; }
    /** No usable price: none, not a number, or unset. */
    public static boolean isInvalid(Double value) { return AppLocale.isInvalidPrice(value); }
    public Double getPrice() { return m_value; }
    public Double getDecimalPrice() { return m_value; }
    public Double getBasePrice() { return m_value; }

    /**
     * The default stop-loss offset of a bracket whose profit-taker offset is given: the same
     * distance on the other side (the security type does not change it).
     */
    public static double defaultStopOffset(char secType, double profitOffset) { return profitOffset; }

    /** The default trigger distance of a trailing stop: the profit-taker offset. */
    public static double defaultTrailTrigger(char secType, double profitOffset) { return profitOffset; }

    @Override
    public String toString() {
        return m_text != null ? m_text : AppLocale.plain(m_value);
    }
}
