package control;

/**
 * Which flavour of the app runs: the impact UI or the classic one (read from the feature flags).
 */
public final class BuildFlavor {

    private BuildFlavor() {
    }

    /** True when the app runs with the impact UI. */
    public static boolean isImpact() {
        return FeatureFlags.isImpact();
    }
}
