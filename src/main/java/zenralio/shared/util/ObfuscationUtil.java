package zenralio.shared.util;

import utils.MessageBuilder;

/**
 * Hides private values (account names) before they leave the app: all but the last characters
 * become '*'.
 */
public final class ObfuscationUtil {

    private ObfuscationUtil() {
    }

    public static String obfuscate(String value) {
        return MessageBuilder.mask(value);
    }
}
