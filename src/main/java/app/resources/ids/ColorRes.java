/*
 * Gives code one set of names for the app's color resource ids, each field copying its id from the
 * generated R class. The values are ids to resolve, not colors.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Color resource ids by name.
 */
public abstract class ColorRes {
    public static final int bulletinPrimary = R.color.bulletinPrimary;
    public static final int bulletinSecondary = R.color.bulletinSecondary;
    /**
     * The dark and light variants are separate ids; nothing here picks between them by theme.
     */
    public static final int dim_background_dark = R.color.dim_background_dark;
    public static final int dim_background_light = R.color.dim_background_light;
    public static final int dividerLine = R.color.dividerLine;
    public static final int dividerText = R.color.dividerText;
    public static final int ellipsisForeground = R.color.ellipsisForeground;
    public static final int expand_arrow_tint = R.color.expand_arrow_tint;
    public static final int red = R.color.red;
    public static final int tooltipWindowBackground = R.color.tooltipWindowBackground;
    public static final int wheel_gradient_end = R.color.wheel_gradient_end;
    public static final int wheel_gradient_start = R.color.wheel_gradient_start;
}
