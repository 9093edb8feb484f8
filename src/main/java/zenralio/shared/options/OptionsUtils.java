package zenralio.shared.options;

/**
 * Option chain helpers. (Written by the framework part with only the nested types the navigation
 * API names; the options part owns and extends it.)
 */
public abstract class OptionsUtils {

    /** How the combo (option strategy) web app starts. */
    public enum ComboWebAppStartupMode {
        REGULAR,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION;

        public static final String EXTRA = "zenralio.options.combo_web_app_startup_mode";

        /** Puts the mode (by name) into the intent of the screen it starts. */
        public void putIntoIntent(android.content.Intent intent) {
            intent.putExtra(EXTRA, name());
        }
    }

    /** A row of the option chain's ticker. */
    public static class TickerRow {
    }

    /** Parameters of an option alert. */
    public static class AlertParams {
    }
}
