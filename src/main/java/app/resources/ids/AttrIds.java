/*
 * Collects int resource ids for theme attributes in an abstract holder that is only read through
 * static fields. The first block holds fixed literal values. The second reads each id from the
 * app's generated R.attr class, so it follows whatever ids the resource build assigns, while the
 * literals stay exactly as written. No methods and no mutable state exist, so the order in which
 * callers read the fields does not matter.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Abstract, with only static members: it cannot be created with new, and everything is reached
 * through the class name.
 */
public abstract class AttrIds {
        /**
         * One declaration defines every literal constant. As static final ints with literal
         * initialisers, these are compile-time constants, so javac copies their values into each
         * class that uses them; after a value changes here, callers must be recompiled or they
         * keep the old number. The values rise strictly from top to bottom with no repeats. Names
         * run a to z, A to Z, then the same letters with suffix 0 and then 1, so a new entry fits
         * at the end of that sequence.
         */
        public final static int
            attr_a = 2130968630,
            attr_b = 2130968647,
            attr_c = 2130968648,
            attr_d = 2130968651,
            attr_e = 2130968653,
            attr_f = 2130968712,
            attr_g = 2130968739,
            attr_h = 2130968742,
            attr_i = 2130968744,
            attr_j = 2130968756,
            attr_k = 2130968758,
            attr_l = 2130968800,
            attr_m = 2130968801,
            attr_n = 2130968803,
            attr_o = 2130968805,
            attr_p = 2130968807,
            attr_q = 2130968828,
            attr_r = 2130968829,
            attr_s = 2130968834,
            attr_t = 2130968835,
            attr_u = 2130968836,
            attr_v = 2130968837,
            attr_w = 2130968838,
            attr_x = 2130968840,
            attr_y = 2130968841,
            attr_z = 2130968842,
            attr_A = 2130968843,
            attr_B = 2130968845,
            attr_C = 2130968846,
            attr_D = 2130968847,
            attr_E = 2130968848,
            attr_F = 2130968849,
            attr_G = 2130968850,
            attr_H = 2130968851,
            attr_I = 2130968852,
            attr_J = 2130968853,
            attr_K = 2130968854,
            attr_L = 2130968855,
            attr_M = 2130968856,
            attr_N = 2130968938,
            attr_O = 2130968940,
            attr_P = 2130968947,
            attr_Q = 2130968972,
            attr_R = 2130969001,
            attr_S = 2130969002,
            attr_T = 2130969003,
            attr_U = 2130969004,
            attr_V = 2130969005,
            attr_W = 2130969006,
            attr_X = 2130969007,
            attr_Y = 2130969008,
            attr_Z = 2130969009,
            attr_a0 = 2130969010,
            attr_b0 = 2130969011,
            attr_c0 = 2130969012,
            attr_d0 = 2130969013,
            attr_e0 = 2130969014,
            attr_f0 = 2130969017,
            attr_g0 = 2130969025,
            attr_h0 = 2130969027,
            attr_i0 = 2130969028,
            attr_j0 = 2130969029,
            attr_k0 = 2130969030,
            attr_l0 = 2130969032,
            attr_m0 = 2130969034,
            attr_n0 = 2130969111,
            attr_o0 = 2130969242,
            attr_p0 = 2130969246,
            attr_q0 = 2130969251,
            attr_r0 = 2130969254,
            attr_s0 = 2130969257,
            attr_t0 = 2130969258,
            attr_u0 = 2130969319,
            attr_v0 = 2130969321,
            attr_w0 = 2130969322,
            attr_x0 = 2130969329,
            attr_y0 = 2130969332,
            attr_z0 = 2130969343,
            attr_A0 = 2130969344,
            attr_B0 = 2130969359,
            attr_C0 = 2130969360,
            attr_D0 = 2130969371,
            attr_E0 = 2130969376,
            attr_F0 = 2130969388,
            attr_G0 = 2130969392,
            attr_H0 = 2130969401,
            attr_I0 = 2130969406,
            attr_J0 = 2130969407,
            attr_K0 = 2130969443,
            attr_L0 = 2130969444,
            attr_M0 = 2130969445,
            attr_N0 = 2130969446,
            attr_O0 = 2130969452,
            attr_P0 = 2130969458,
            attr_Q0 = 2130969466,
            attr_R0 = 2130969482,
            attr_S0 = 2130969483,
            attr_T0 = 2130969501,
            attr_U0 = 2130969507,
            attr_V0 = 2130969526,
            attr_W0 = 2130969663,
            attr_X0 = 2130969670,
            attr_Y0 = 2130969757,
            attr_Z0 = 2130969758,
            attr_a1 = 2130969822,
            attr_b1 = 2130969831,
            attr_c1 = 2130969841,
            attr_d1 = 2130969916,
            attr_e1 = 2130969919,
            attr_f1 = 2130969948,
            attr_g1 = 2130969980,
            attr_h1 = 2130969983,
            attr_i1 = 2130969991,
            attr_j1 = 2130970009,
            attr_k1 = 2130970016,
            attr_l1 = 2130970055,
            attr_m1 = 2130970060,
            attr_n1 = 2130970074,
            attr_o1 = 2130970079,
            attr_p1 = 2130970174,
            attr_q1 = 2130970175,
            attr_r1 = 2130970306,
            attr_s1 = 2130970315,
            attr_t1 = 2130970386,
            attr_u1 = 2130970387,
            attr_v1 = 2130970388;

    // Named ids that callers use (generated from the names in the code).
    public static final int LINK_COLOR = R.attr.LINK_COLOR;
    /**
     * Entries in this block are in case-sensitive character order, capitals first, and each field
     * name equals its R.attr name. Because they reference R, renaming or removing an attribute in
     * the resources stops this file from compiling instead of leaving a stale number.
     */
    public static final int TEXT_COLOR = R.attr.TEXT_COLOR;
    /**
     * An attr id is a key, not a value: the color or size it stands for comes from resolving it
     * against a theme at run time. The same constant can therefore yield different results under
     * different themes.
     */
    public static final int accountChooserColor = R.attr.accountChooserColor;
    public static final int accountHighlight = R.attr.accountHighlight;
    public static final int actionButtonTextColor = R.attr.actionButtonTextColor;
    public static final int activeColor = R.attr.activeColor;
    public static final int activeTextColor = R.attr.activeTextColor;
    public static final int alternativeOkColor = R.attr.alternativeOkColor;
    public static final int border_color = R.attr.border_color;
    public static final int buyColor = R.attr.buyColor;
    public static final int buySideColor = R.attr.buySideColor;
    public static final int colorNeutral = R.attr.colorNeutral;
    public static final int colorPositive = R.attr.colorPositive;
    public static final int colorState1 = R.attr.colorState1;
    public static final int colorState5Background = R.attr.colorState5Background;
    public static final int colorState5Text = R.attr.colorState5Text;
    public static final int colorState6 = R.attr.colorState6;
    public static final int compliance_status_1_tint = R.attr.compliance_status_1_tint;
    public static final int default_text_color = R.attr.default_text_color;
    public static final int dialogOkTextColor = R.attr.dialogOkTextColor;
    public static final int endBgColor = R.attr.endBgColor;
    public static final int endTextColor = R.attr.endTextColor;
    public static final int eventNoColor = R.attr.eventNoColor;
    public static final int eventYesColor = R.attr.eventYesColor;
    /**
     * Shares a name stem with ColorIds.frozenColumnShadowWidth, but that one is an R.dimen id, so
     * the two constants are unrelated values and cannot be swapped.
     */
    public static final int frozenColumnShadowColor = R.attr.frozenColumnShadowColor;
    public static final int highlightColor = R.attr.highlightColor;
    public static final int highlighted_text_color = R.attr.highlighted_text_color;
    public static final int hint_color = R.attr.hint_color;
    public static final int icon_tint = R.attr.icon_tint;
    /**
     * impactFlagsIconSize and progressDialogTheme sit among the colors. Like them, they are only
     * attribute keys, and what they resolve to depends on the theme in use.
     */
    public static final int impactFlagsIconSize = R.attr.impactFlagsIconSize;
    public static final int inactiveColor = R.attr.inactiveColor;
    public static final int inactiveTextColor = R.attr.inactiveTextColor;
    public static final int legLineColor = R.attr.legLineColor;
    public static final int midColorA = R.attr.midColorA;
    public static final int midColorB = R.attr.midColorB;
    public static final int negative_color = R.attr.negative_color;
    public static final int neutral_color = R.attr.neutral_color;
    public static final int notificationButtonBackground = R.attr.notificationButtonBackground;
    public static final int notificationButtonTint = R.attr.notificationButtonTint;
    public static final int notificationDotBorder = R.attr.notificationDotBorder;
    public static final int ocaFooterHighlightColor = R.attr.ocaFooterHighlightColor;
    public static final int ocaFooterTextColor = R.attr.ocaFooterTextColor;
    public static final int order_time_color = R.attr.order_time_color;
    public static final int order_time_default_color = R.attr.order_time_default_color;
    public static final int positive_color = R.attr.positive_color;
    public static final int progressDialogTheme = R.attr.progressDialogTheme;
    public static final int promotion_text_color = R.attr.promotion_text_color;
    /**
     * The active and inactive recurring status colors are separate attributes with separate ids,
     * so a theme can set each one on its own.
     */
    public static final int recurring_inv_status_active_text_color = R.attr.recurring_inv_status_active_text_color;
    public static final int recurring_inv_status_inactive_text_color = R.attr.recurring_inv_status_inactive_text_color;
    public static final int sellColor = R.attr.sellColor;
    public static final int sellSideColor = R.attr.sellSideColor;
    public static final int startBgColor = R.attr.startBgColor;
    public static final int startTextColor = R.attr.startTextColor;
    public static final int tableCellBackground = R.attr.tableCellBackground;
    public static final int tableCellHighlightColor = R.attr.tableCellHighlightColor;
    public static final int tableCellTextColor = R.attr.tableCellTextColor;
    public static final int tableHeaderBackground = R.attr.tableHeaderBackground;
    public static final int targetColor = R.attr.targetColor;
    public static final int tintActive = R.attr.tintActive;
    public static final int tintInactive = R.attr.tintInactive;
    /**
     * Alias placed after the sorted run: it reads R.attr.hint_color, the same field as hint_color
     * above, so both constants hold one id. Editing one line without the other would make them
     * differ.
     */
    public static final int hint_text_color = R.attr.hint_color;
}
