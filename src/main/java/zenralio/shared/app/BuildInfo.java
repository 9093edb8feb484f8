package zenralio.shared.app;

/**
 * The kind of build the app is (see AppBuild).
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static boolean isNightly() {
        return AppBuild.isNightly();
    }
}
