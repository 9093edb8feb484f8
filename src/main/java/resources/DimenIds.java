/*
 * Maps dimension names to the app's generated R.dimen ids; each constant copies one id. These are
 * ids, not sizes: the Int.pixels extension turns one into pixels.
 */
package resources;

import zenralio.app.R;

/**
 * Dimension resource ids by name.
 */
public abstract class DimenIds {
    public static final int fraction_row_height = R.dimen.fraction_row_height;
    public static final int list_indent = R.dimen.list_indent;
    public static final int record_row_height = R.dimen.record_row_height;
    public static final int wheel_dialog_padding = R.dimen.wheel_dialog_padding;
    public static final int wheel_row_padding = R.dimen.wheel_row_padding;
    public static final int wheel_text_size = R.dimen.wheel_text_size;
}
