package zenralio.shared.util;

/**
 * The count of unread notifications the last push message reported (the app icon badge).
 */
public final class BadgeCounter {

    private static volatile int s_count;

    private BadgeCounter() {
    }

    public static void setCount(int count) {
        s_count = count;
    }

    public static int getCount() {
        return s_count;
    }
}
