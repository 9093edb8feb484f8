package melneno;

/** Debug settings of web-driven screens: an extra exchange added to exchange lists. */
public final class WebDriverSettings {
    public static volatile boolean enabled;
    public static volatile String extraExchange;

    private WebDriverSettings() {
    }
}
