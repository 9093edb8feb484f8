package auth.session;

import android.text.format.DateUtils;

/**
 * How many unlock attempts are allowed in which period before the stored token is dropped.
 */
public final class AttemptLimits {

    private AttemptLimits() {
    }

    public static long periodMillis = DateUtils.DAY_IN_MILLIS;
    public static int maxAttempts = 5;
}
