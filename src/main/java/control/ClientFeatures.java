package control;

/** Client-side switches of the record layer. */
public final class ClientFeatures {
    private static volatile boolean s_rootPrefix;

    private ClientFeatures() {
    }

    /** Whether root option exchanges are listed with the root prefix in exchange maps. */
    public static boolean isRootPrefixEnabled() { return s_rootPrefix; }

    public static void setRootPrefixEnabled(boolean enabled) { s_rootPrefix = enabled; }
}
