/*
 * Maps each second-factor device kind to its one-letter wire code; a null kind gives an empty
 * string.
 */
package ub;

/**
 * Wire codes of the second-factor device kinds.
 */
public final class SecDevCodes {

    private SecDevCodes() {
    }

    public static String code(SecDevType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case SMS:
                return "S";
            case MOBILE_AUTH_APP:
                return "M";
            case SECURITY_CARD:
                return "C";
            case HARDWARE_TOKEN:
                return "H";
            // NONE and any other kind without its own case get "N".
            default:
                return "N";
        }
    }
}
