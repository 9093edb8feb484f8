/*
 * Holds one literal int constant and ids read from R.dimen in character order. The R-backed fields
 * track the resource build, while the literal keeps its written value until edited.
 */
package app.resources.ids;

import zenralio.app.R;

public abstract class DimenIds {

    public final static int
            dimenId = 2132017152;

    // Named ids that callers use (generated from the names in the code).
    public static final int fraction_row_height = R.dimen.fraction_row_height;
    public static final int list_indent = R.dimen.list_indent;
    public static final int record_row_height = R.dimen.record_row_height;
    public static final int swipe_min_distance = R.dimen.swipe_min_distance;
    public static final int swipe_min_velocity = R.dimen.swipe_min_velocity;
    public static final int wheel_dialog_padding = R.dimen.wheel_dialog_padding;
    public static final int wheel_row_padding = R.dimen.wheel_row_padding;
    /**
     * Same R.dimen field as ColorIds.wheel_text_size, so both constants are equal.
     */
    public static final int wheel_text_size = R.dimen.wheel_text_size;
}
