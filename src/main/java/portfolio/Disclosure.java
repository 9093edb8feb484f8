package portfolio;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the totals text that a partition carries (its FLAG_TEXT field): protocol fields
 * "tag=value", separated by ';', into a map keyed by the tag's key, as the
 * FieldTags readers take it.
 */
public final class Disclosure {

    public static final char SEPARATOR = ';';

    private Disclosure() {
    }

    public static Map parse(String text) {
        final Map fields = new HashMap();
        if (text == null || text.length() == 0) {
            return fields;
        }
        for (String part : text.split(String.valueOf(SEPARATOR))) {
            final int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1));
            }
        }
        return fields;
    }
}
