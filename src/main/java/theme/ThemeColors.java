package theme;

/**
 * Fixed colours of the light and dark themes that views set in code.
 */
public final class ThemeColors {

    /** Two-tone background and text of a page placeholder while it loads. */
    public static final int darkLoadingColor1 = 0xFF2B2B2B;
    public static final int darkLoadingColor2 = 0xFF363636;
    public static final int darkLoadingTextColor = 0xFFBDBDBD;
    public static final int lightLoadingColor1 = 0xFFE0E0E0;
    public static final int lightLoadingColor2 = 0xFFEEEEEE;
    public static final int lightLoadingTextColor = 0xFF616161;

    /** Colour of the "more" ellipsis of configurable views. */
    public static final int configEllipsis = 0xFF757575;

    private ThemeColors() {
    }
}
