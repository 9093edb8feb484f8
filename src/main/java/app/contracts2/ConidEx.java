/*
 * Parses a contract key of the form "conid[;;;leg/ratio,...][@exchange]" once, at construction,
 * into its contract id, its exchange and its list of legs. Every constructor builds a string and
 * passes it to the string constructor. Equality and hashing use the whole trimmed string, so
 * "265598" and "265598@SMART" are different keys even though their conid is the same. The static
 * helpers parse raw strings directly, and getBase and withExchange build new keys by editing the
 * string.
 */
package app.contracts2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contract id with an optional exchange ("265598@SMART"). A combination contract lists its
 * legs after the contract id: "0;;;265598/1,8314/-1@SMART" (leg conid / ratio, comma separated).
 */
public class ConidEx {
    public static final String EXCHANGE_SEPARATOR = "@";
    public static final String LEGS_SEPARATOR = ";;;";
    public static final String LEG_SEPARATOR = ",";
    public static final String RATIO_SEPARATOR = "/";
    public static final String OVERNIGHT = "OVERNIGHT";

    /** One leg of a combination: the leg's contract and its ratio (negative for a sell leg). */
    public static class Leg {
        private final int m_conid;
        private final int m_ratio;
        private final String m_exchange;

        public Leg(int conid, int ratio, String exchange) {
            m_conid = conid;
            m_ratio = ratio;
            m_exchange = exchange;
        }

        public int conid() { return m_conid; }
        public int ratio() { return m_ratio; }
        /**
         * A ratio of 0 counts as a buy.
         */
        public boolean isBuy() { return m_ratio >= 0; }

        /** The leg's own contract, on the combination's exchange. */
        public ConidEx getKey() {
            return new ConidEx(m_conid, m_exchange);
        }

        @Override
        public String toString() {
            // Gives the "conid/ratio" form used in the leg list, without the exchange.
            return m_conid + RATIO_SEPARATOR + m_ratio;
        }
    }

    private final String m_conidEx;
    private final int m_conid;
    private final String m_exchange;
    private final List<Leg> m_legs;

    public ConidEx(String conidEx) {
        // A null key becomes "", which gives isEmpty true, conid 0, a null exchange and no legs.
        m_conidEx = conidEx == null ? "" : conidEx.trim();
        m_conid = parseConid(m_conidEx);
        m_exchange = parseExchange(m_conidEx);
        m_legs = parseLegs(m_conidEx, m_exchange);
    }

    public ConidEx(int conid, String exchange) {
        // A blank exchange leaves out the '@'. For example, (265598, "SMART") gives
        // "265598@SMART", and (265598, " ") gives "265598".
        this(conid + (isBlank(exchange) ? "" : EXCHANGE_SEPARATOR + exchange));
    }

    public ConidEx(String conid, String exchange) {
        // A null conid with an exchange gives "@SMART", whose conid parses to 0.
        this((conid == null ? "" : conid) + (isBlank(exchange) ? "" : EXCHANGE_SEPARATOR + exchange));
    }

    public ConidEx(int conid) {
        this(Integer.toString(conid));
    }

    public ConidEx(ConidEx other) {
        // Copies by parsing the other key's string again. A null other gives an empty key.
        this(other == null ? "" : other.m_conidEx);
    }

    // ---- static parsing helpers ----

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(ConidEx conidEx) {
        return conidEx == null || conidEx.isEmpty();
    }

    public static boolean isEmpty(String conidEx) {
        return isBlank(conidEx);
    }

    /** The contract id of "conid[;;;legs][@exchange]", or 0 when there is none. */
    public static int parseConid(String conidEx) {
        if (isBlank(conidEx)) {
            return 0;
        }
        // Cuts at the first '@' and then at ";;;". For example, "0;;;265598/1,8314/-1@SMART"
        // becomes "0;;;265598/1,8314/-1", then "0", and parses to 0.
        String head = conidEx;
        int at = head.indexOf(EXCHANGE_SEPARATOR);
        if (at >= 0) {
            head = head.substring(0, at);
        }
        int legs = head.indexOf(LEGS_SEPARATOR);
        if (legs >= 0) {
            head = head.substring(0, legs);
        }
        try {
            return Integer.parseInt(head.trim());
        } catch (NumberFormatException e) {
            // A head that is not numeric or that overflows an int gives 0, the same as having no
            // conid.
            return 0;
        }
    }

    public static int parseId(String conidEx) {
        return parseConid(conidEx);
    }

    public static int parseTypeId(String conidEx) {
        return parseConid(conidEx);
    }

    /** The exchange part after '@', or null. */
    public static String parseExchange(String conidEx) {
        if (isBlank(conidEx)) {
            return null;
        }
        // Takes the text after the last '@'. A trailing '@' gives null: "265598@" has no exchange,
        // and "1@A@B" gives "B".
        int at = conidEx.lastIndexOf(EXCHANGE_SEPARATOR);
        return at >= 0 && at < conidEx.length() - 1 ? conidEx.substring(at + 1) : null;
    }

    public static String parseName(String conidEx) {
        return parseExchange(conidEx);
    }

    /** The time-in-force modifier of "DAY/OVERNIGHT" style values, else the value itself. */
    public static String parseTif(String tif) {
        if (tif == null) {
            return null;
        }
        // Takes the text after the last '/' or '+'. "DAY/OVERNIGHT" and "DAY+OVERNIGHT" both give
        // "OVERNIGHT", and "DAY" stays "DAY".
        int sep = Math.max(tif.lastIndexOf('/'), tif.lastIndexOf('+'));
        return sep >= 0 ? tif.substring(sep + 1).trim() : tif.trim();
    }

    private static List<Leg> parseLegs(String conidEx, String exchange) {
        int start = conidEx.indexOf(LEGS_SEPARATOR);
        if (start < 0) {
            return Collections.emptyList();
        }
        // Takes the leg text between ";;;" and the first '@' after it.
        String legs = conidEx.substring(start + LEGS_SEPARATOR.length());
        int at = legs.indexOf(EXCHANGE_SEPARATOR);
        if (at >= 0) {
            legs = legs.substring(0, at);
        }
        List<Leg> result = new ArrayList<>();
        for (String leg : legs.split(LEG_SEPARATOR)) {
            if (isBlank(leg)) {
                continue;
            }
            // Splits each comma-separated part at '/'. A missing ratio defaults to 1, and any
            // parts after the second are ignored. For example, "8314/-1" gives Leg(8314, -1) and
            // "8314" gives Leg(8314, 1).
            String[] parts = leg.split(RATIO_SEPARATOR);
            try {
                int conid = Integer.parseInt(parts[0].trim());
                int ratio = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
                // Every leg takes the exchange of the whole key, so Leg.getKey builds
                // "8314@SMART".
                result.add(new Leg(conid, ratio, exchange));
            } catch (NumberFormatException ignored) {
                // a malformed leg is skipped
            }
        }
        return result;
    }

    // ---- accessors ----

    public boolean isEmpty() { return m_conidEx.length() == 0; }
    public int conid() { return m_conid; }
    public int getConid() { return m_conid; }
    public String getExchange() { return m_exchange; }
    public String getConidEx() { return m_conidEx; }
    public String asString() { return m_conidEx; }
    public String getValue() { return m_conidEx; }
    public String getKey() { return m_conidEx; }
    public String toKey() { return m_conidEx; }
    public String encode() { return m_conidEx; }
    public boolean isCombo() { return !m_legs.isEmpty(); }
    public List<Leg> getLegs() { return m_legs; }
    public boolean isOvernight() { return OVERNIGHT.equalsIgnoreCase(m_exchange); }

    /** The contract without its exchange. */
    public ConidEx getBase() {
        // Cuts at the last '@'. A key without an exchange returns this same object.
        int at = m_conidEx.lastIndexOf(EXCHANGE_SEPARATOR);
        return at >= 0 ? new ConidEx(m_conidEx.substring(0, at)) : this;
    }

    public ConidEx withExchange(String exchange) {
        // For example, "265598@SMART" with "OVERNIGHT" gives "265598@OVERNIGHT", and with a blank
        // exchange gives "265598".
        return new ConidEx(getBase().m_conidEx + (isBlank(exchange) ? "" : EXCHANGE_SEPARATOR + exchange));
    }

    /** Same contract id, or one of this combination's legs. */
    public boolean isRelatedTo(ConidEx other) {
        if (other == null) {
            return false;
        }
        // A conid of 0 never matches by id, so two keys that did not parse are not related through
        // their ids.
        if (m_conid != 0 && m_conid == other.m_conid) {
            return true;
        }
        for (Leg leg : m_legs) {
            if (leg.conid() == other.m_conid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // The comparison is case-sensitive, so "1@SMART" and "1@smart" are not equal, while
        // isOvernight ignores case.
        return o instanceof ConidEx && ((ConidEx) o).m_conidEx.equals(m_conidEx);
    }

    @Override
    public int hashCode() {
        return m_conidEx.hashCode();
    }

    @Override
    public String toString() {
        return m_conidEx;
    }

    /** The leg of this combo for the given leg contract, or null when none. */
    public Leg findLeg(ConidEx legContract) {
        for (Leg leg : m_legs) {
            // A null legContract makes the search return null.
            if (legContract != null && leg.conid() == legContract.conid()) {
                return leg;
            }
        }
        return null;
    }
}
