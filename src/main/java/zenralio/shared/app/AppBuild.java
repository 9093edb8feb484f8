package zenralio.shared.app;

/**
 * The kind of build the app is: nightly (test) or production.
 */
public final class AppBuild {

    private AppBuild() {
    }

    /** Test builds report themselves as nightly. */
    public static boolean isNightly() {
        return app.buildconfig.BuildFlags.isTestEnabled();
    }
}
