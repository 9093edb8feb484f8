/*
 * Holds the fixed set of times in force, each a protocol code and a display label. Instances are
 * made only here through the private constructor, so each code has one constant. Equality and
 * hashing go by the code alone: the constructor's label plays no part. isOvernight accepts a
 * constant or any other object by its text, so callers can test a raw code from a message or a
 * stored value alike.
 */
package orders;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Times in force of orders, as the protocol names them. */
public final class OrderConstants implements java.io.Serializable {
    public final String m_code;
    public final String m_label;

    private OrderConstants(String code, String label) {
        m_code = code;
        m_label = label;
    }

    public static final OrderConstants DEFAULT = new OrderConstants("DAY", "Day");
    /**
     * Same instance as DEFAULT, so the two names compare equal even by identity.
     */
    public static final OrderConstants DEFAULT_TIF = DEFAULT;
    public static final OrderConstants GTC = new OrderConstants("GTC", "Good till canceled");
    public static final OrderConstants PREFERRED = new OrderConstants("CASH", "Cash");
    public static final OrderConstants OVERNIGHT = new OrderConstants("OVERNIGHT", "Overnight");
    public static final OrderConstants OVERNIGHT_PLUS_DAY = new OrderConstants("OND", "Overnight + Day");
    public static final OrderConstants OVERNIGHT_NEXT_DAY = new OrderConstants("ONDN", "Overnight + next day");
    /**
     * Day then GTC, in a read-only list: add or remove throws UnsupportedOperationException.
     */
    public static final List<OrderConstants> DEFAULTS = Collections.unmodifiableList(Arrays.asList(DEFAULT, GTC));

    /** Whether a time in force (a code or a constant) is one of the overnight ones. */
    public static boolean isOvernight(Object tif) {
        // A constant gives its code, any other non-null object its String.valueOf text, and null
        // stays null. For example "OND" matches OVERNIGHT_PLUS_DAY, while null and "GTC" match
        // none and give false.
        String code = tif instanceof OrderConstants ? ((OrderConstants) tif).m_code : tif == null ? null : String.valueOf(tif);
        return OVERNIGHT.m_code.equals(code) || OVERNIGHT_PLUS_DAY.m_code.equals(code) || OVERNIGHT_NEXT_DAY.m_code.equals(code);
    }

    public String code() { return m_code; }
    public String getCode() { return m_code; }
    public String id() { return m_code; }
    public String key() { return m_code; }
    public String getKey() { return m_code; }
    public String value() { return m_code; }
    public String getValue() { return m_code; }
    public String label() { return m_label; }
    public String displayName() { return m_label; }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OrderConstants) {
            return ((OrderConstants) o).m_code.equals(m_code);
        }
        // A plain String equal to the code also matches, so GTC.equals("GTC") is true, though
        // "GTC".equals(GTC) is false.
        return o instanceof String && o.equals(m_code);
    }

    @Override
    public int hashCode() {
        return m_code.hashCode();
    }

    @Override
    public String toString() {
        return m_code;
    }
}
