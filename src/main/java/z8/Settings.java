package z8;

/**
 * Settings of the auth message decoder.
 */
public class Settings {

    public static final Settings DEFAULT = new Settings(java.nio.charset.StandardCharsets.UTF_8.name());

    public final String charset;

    public Settings(String charset) {
        this.charset = charset;
    }

    /** The default settings. */
    public static Settings getDefault() {
        return DEFAULT;
    }
}
