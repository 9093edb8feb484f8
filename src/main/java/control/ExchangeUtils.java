package control;

import strings.StringUtils;

/** Exchange names as the app uses them. */
public final class ExchangeUtils {

    private ExchangeUtils() {
    }

    /** The exchange, or the default when it is empty or null. */
    public static String orDefault(String exchange, String defaultExchange) {
        return StringUtils.isNotEmpty(exchange) ? exchange : defaultExchange;
    }
}
