package control;

/**
 * A price split the way the price rules write it: sign, whole part and fraction part (e.g. "-",
 * "12", ".50"), with its value.
 */
public class PriceParts extends ParsedPrice {
    private final String m_sign;
    private final String m_integerPart;
    private final String m_fractionPart;

    public PriceParts(double value, String text) {
        super(value, text);
        String t = text == null ? "" : text.trim();
        m_sign = t.startsWith("-") ? "-" : "";
        if (!m_sign.isEmpty()) {
            t = t.substring(1);
        }
        int dot = t.indexOf('.');
        m_integerPart = dot < 0 ? t : t.substring(0, dot);
        m_fractionPart = dot < 0 ? "" : t.substring(dot);
    }

    public Double boxedValue() { return value(); }
    public String sign() { return m_sign; }
    public String integerPart() { return m_integerPart; }
    public String fractionPart() { return m_fractionPart; }
    /** The whole part of the value, without sign. */
    public long wholeNumber() { return (long) Math.floor(Math.abs(value())); }
}
