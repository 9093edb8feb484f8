package lang;

/**
 * Texts of the platform by key, as the running platform provides them.
 */
public interface PlatformLang {

    /** The text of the key formatted with the params, or null for an unknown key. */
    String format(String key, Object... params);

    /** Same as format, from the platform's fallback texts. */
    String formatFallback(String key, Object... params);

    /** The unformatted text of the key, or null. */
    String lookup(String key);

    /** The unformatted fallback text of the key, or null. */
    String get(String key);
}
