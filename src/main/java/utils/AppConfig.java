package utils;

/**
 * The data hub as the utilities and web screens reach it; the same session state as
 * {@link control.AppConfig}.
 */
public final class AppConfig {
    private AppConfig() {
    }

    public static control.AppConfig getInstance() {
        return control.AppConfig.instance();
    }

    public static control.AppConfig instance() {
        return control.AppConfig.instance();
    }
}
