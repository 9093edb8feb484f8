package ordertable;

import android.content.res.Resources;

/**
 * Sizes of the orders table on this device.
 */
public final class PlatformRegistry {
    /** The width of one indent level (of an order attached to another), in dp. */
    private static final int INDENT_DP = 16;

    private PlatformRegistry() {
    }

    /** The width in pixels of the indent level. */
    public static int toPixels(int indentLevel) {
        return Math.round(indentLevel * INDENT_DP * Resources.getSystem().getDisplayMetrics().density);
    }
}
