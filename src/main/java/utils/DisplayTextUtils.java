package utils;

import android.content.Context;

/**
 * Texts the screens show built from several parts.
 */
public final class DisplayTextUtils {

    private DisplayTextUtils() {
    }

    /** A time zone choice: its name, and the zone itself in brackets when asked and known. */
    public static CharSequence formatTimeZoneLabel(String name, String timeZone, boolean withZone, Context context) {
        if (!withZone || timeZone == null || timeZone.isEmpty()) {
            return name;
        }
        return name + " (" + timeZone + ")";
    }
}
