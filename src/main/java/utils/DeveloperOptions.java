/*
 * A single shared instance; isEnabled asks the build info on every call, so it is true exactly in
 * debug builds.
 */
package utils;

import zenralio.shared.app.AppBuildInfo;

/**
 * Developer options: on in debug builds only.
 */
public final class DeveloperOptions {

    private static final DeveloperOptions INSTANCE = new DeveloperOptions();

    private DeveloperOptions() {
    }

    public static DeveloperOptions getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AppBuildInfo.isDebugBuild();
    }
}
