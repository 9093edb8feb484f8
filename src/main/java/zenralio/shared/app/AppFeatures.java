package zenralio.shared.app;

/**
 * App-level features of this build.
 */
public final class AppFeatures {

    private AppFeatures() {
    }

    /** The app can be locked (it then asks for the PIN when it comes back). */
    public static volatile boolean lockEnabled;

    public static boolean isLockEnabled() {
        return lockEnabled;
    }
}
