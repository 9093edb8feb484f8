package palette;

import android.graphics.Color;

/**
 * Fixed colors of drawn (not themed) controls.
 */
public final class Palette {
    /** Text of the wheel pickers' items. */
    public static int wheelTextColor = Color.rgb(0x21, 0x21, 0x21);

    private Palette() {
    }
}
