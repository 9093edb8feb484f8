package fa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Privacy helpers for logs and telemetry: masking user names and naming a user session by its
 * start time.
 */
public final class MainThread {

    private MainThread() {
    }

    /**
     * Masks a user name for logs: the first two characters stay, the rest become '*'. Null stays
     * null.
     */
    public static String maskUsername(String username) {
        if (username == null) {
            return null;
        }
        int keep = Math.min(2, username.length());
        StringBuilder sb = new StringBuilder(username.substring(0, keep));
        for (int i = keep; i < username.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** The id of a user session: its start time in UTC, e.g. "20240131-154501". */
    public static String toUserSession(long startMillis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(startMillis));
    }
}
