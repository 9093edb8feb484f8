package ya;

import java.util.Locale;

/**
 * The limits of a property, in the server's "min|max|step" form (a user's selection is sent as
 * "min|max").
 */
public class PropertyBounds {

    private final String m_encoded;

    /** The bounds as the server sent them ("min|max|step" or "min|max"). */
    public PropertyBounds(String encoded) {
        m_encoded = encoded;
    }

    /** A user's selection: "min|max". */
    public PropertyBounds(float min, float max) {
        this(format(min) + "|" + format(max));
    }

    private static String format(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.format(Locale.US, "%s", v);
    }

    public String encode() {
        return m_encoded;
    }

    @Override
    public String toString() {
        return m_encoded;
    }
}
