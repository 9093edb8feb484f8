package utils;

/**
 * Text of a row's title as it is shown: trimmed, never null.
 */
public final class SideMapper {

    private SideMapper() {
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : text.trim();
    }
}
