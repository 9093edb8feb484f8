package throttling;

/**
 * Lets an event through at most once per window (for example one log line every 2 seconds).
 */
public class Throttle {

    public final String prefix;
    public final long windowMillis;
    public long lastPassed = Long.MIN_VALUE;

    public Throttle(String prefix, long windowMillis) {
        this.prefix = prefix;
        this.windowMillis = windowMillis;
    }

    public String getPrefix() {
        return prefix;
    }

    /** True when the window since the last passed event is over; the event then counts as passed. */
    public synchronized boolean pass(long nowMillis) {
        if (lastPassed == Long.MIN_VALUE || nowMillis - lastPassed >= windowMillis) {
            lastPassed = nowMillis;
            return true;
        }
        return false;
    }

    public boolean pass() {
        return pass(System.currentTimeMillis());
    }
}
