package zenralio.shared.app;

import app.buildconfig.BuildFlags;

/**
 * Facts about this build of the app.
 */
public final class AppBuildInfo {

    private AppBuildInfo() {
    }

    /** True in debug builds (the build flags' debug switch). */
    public static boolean isDebugBuild() {
        return BuildFlags.isDebugEnabled();
    }
}
