package brarovia;

/** Flag values of protocol fields (algo parameters among them): "Y"/"N", also read from true/false and 1/0. */
public final class FixFieldUtils {
    private FixFieldUtils() {
    }

    /** The flag of a field's text; null for empty or unknown text. */
    public static Boolean parseBoolean(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (FixFieldValues.YES.equalsIgnoreCase(t) || "true".equalsIgnoreCase(t) || "1".equals(t)) {
            return Boolean.TRUE;
        }
        if (FixFieldValues.NO.equalsIgnoreCase(t) || "false".equalsIgnoreCase(t) || "0".equals(t)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** A flag as the protocol writes it ("Y" or "N"); null stays null. */
    public static String formatBoolean(Boolean value) {
        return value == null ? null : FixFieldValues.fromBoolean(value);
    }
}
