package utils;

/**
 * Whether debug output is on (the debug switch of {@link Logger}).
 */
public final class DebugFlags {

    private static final DebugFlags INSTANCE = new DebugFlags();

    private DebugFlags() {
    }

    public static DebugFlags instance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return Logger.isDebugEnabled();
    }
}
