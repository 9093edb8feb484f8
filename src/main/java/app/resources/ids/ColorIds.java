/*
 * Holds int resource ids in an abstract holder that is only read through static fields: a block of
 * fixed literal constants, then ids read from the generated R class. Despite the class name, every
 * named entry except the last comes from R.dimen, and the last, secondary_text, comes from
 * R.color. The resource kind behind each constant must therefore be checked on its own line before
 * it is used. Apart from the static final fields, there is no state and no behaviour.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Abstract, with only static members, so it is used purely through the class name.
 */
public abstract class ColorIds {
    /**
     * All literal constants share one declaration. As static final ints with literal initialisers,
     * they are compile-time constants that javac inlines into each calling class, so callers need
     * recompiling after any change here. The values rise strictly from top to bottom with no
     * repeats. Names run a to z, A to Z, then each letter again with suffix 0 and then suffix 1.
     */
    public final static int
            color_a = 2131165198,
            color_b = 2131165199,
            color_c = 2131165280,
            color_d = 2131165285,
            color_e = 2131165293,
            color_f = 2131165299,
            color_g = 2131165321,
            color_h = 2131165343,
            color_i = 2131165344,
            color_j = 2131165345,
            color_k = 2131165346,
            color_l = 2131165347,
            color_m = 2131165348,
            color_n = 2131165360,
            color_o = 2131165363,
            color_p = 2131165364,
            color_q = 2131165365,
            color_r = 2131165366,
            color_s = 2131165367,
            color_t = 2131165368,
            color_u = 2131165369,
            color_v = 2131165372,
            color_w = 2131165373,
            color_x = 2131165374,
            color_y = 2131165375,
            color_z = 2131165376,
            color_A = 2131165377,
            color_B = 2131165378,
            color_C = 2131165379,
            color_D = 2131165382,
            color_E = 2131165383,
            color_F = 2131165391,
            color_G = 2131165392,
            color_H = 2131165393,
            color_I = 2131165394,
            color_J = 2131165398,
            color_K = 2131165399,
            color_L = 2131165400,
            color_M = 2131165401,
            color_N = 2131165402,
            color_O = 2131165403,
            color_P = 2131165404,
            color_Q = 2131165405,
            color_R = 2131165409,
            color_S = 2131165410,
            color_T = 2131165448,
            color_U = 2131165449,
            color_V = 2131165451,
            color_W = 2131165452,
            color_X = 2131165455,
            color_Y = 2131165456,
            color_Z = 2131165515,
            color_a0 = 2131165516,
            color_b0 = 2131165542,
            color_c0 = 2131165568,
            color_d0 = 2131165569,
            color_e0 = 2131165572,
            color_f0 = 2131165574,
            color_g0 = 2131165575,
            color_h0 = 2131165579,
            color_i0 = 2131165587,
            color_j0 = 2131165592,
            color_k0 = 2131165593,
            color_l0 = 2131165603,
            color_m0 = 2131165614,
            color_n0 = 2131165627,
            color_o0 = 2131165628,
            color_p0 = 2131165658,
            color_q0 = 2131165661,
            color_r0 = 2131165663,
            color_s0 = 2131165664,
            color_t0 = 2131165680,
            color_u0 = 2131165693,
            color_v0 = 2131165695,
            color_w0 = 2131165697,
            color_x0 = 2131165699,
            color_y0 = 2131165700,
            color_z0 = 2131165702,
            color_A0 = 2131165716,
            color_B0 = 2131165717,
            color_C0 = 2131165718,
            color_D0 = 2131165719,
            color_E0 = 2131165757,
            color_F0 = 2131165775,
            color_G0 = 2131165786,
            color_H0 = 2131165787,
            color_I0 = 2131165800,
            color_J0 = 2131165820,
            color_K0 = 2131165827,
            color_L0 = 2131165833,
            color_M0 = 2131165874,
            color_N0 = 2131165875,
            color_O0 = 2131165877,
            color_P0 = 2131166293,
            color_Q0 = 2131166297,
            color_R0 = 2131166301,
            color_S0 = 2131166322,
            color_T0 = 2131166546,
            color_U0 = 2131166547,
            color_V0 = 2131166572,
            color_W0 = 2131166575,
            color_X0 = 2131166595,
            color_Y0 = 2131166607,
            color_Z0 = 2131166609,
            color_a1 = 2131166610,
            color_b1 = 2131166650,
            color_c1 = 2131166652,
            color_d1 = 2131166653,
            color_e1 = 2131166654,
            color_f1 = 2131166655,
            color_g1 = 2131166656,
            color_h1 = 2131166662,
            color_i1 = 2131166669,
            color_j1 = 2131166670,
            color_k1 = 2131166671,
            color_l1 = 2131166677,
            color_m1 = 2131166678,
            color_n1 = 2131166680,
            color_o1 = 2131166719,
            color_p1 = 2131166786,
            color_q1 = 2131166787,
            color_r1 = 2131166852,
            color_s1 = 2131166854,
            color_t1 = 2131166864,
            color_u1 = 2131166865,
            color_v1 = 2131166875,
            color_w1 = 2131166876,
            color_x1 = 2131166883,
            color_y1 = 2131166884,
            color_z1 = 2131166885,
            color_A1 = 2131166886,
            color_B1 = 2131166895,
            color_C1 = 2131166896,
            color_D1 = 2131166902,
            color_E1 = 2131166904,
            color_F1 = 2131166907,
            color_G1 = 2131166908,
            color_H1 = 2131166909,
            color_I1 = 2131166939,
            color_J1 = 2131166940,
            color_K1 = 2131166957,
            color_L1 = 2131166958,
            color_M1 = 2131166961,
            color_N1 = 2131166963,
            color_O1 = 2131166964,
            color_P1 = 2131166965,
            color_Q1 = 2131166966,
            color_R1 = 2131166974,
            color_S1 = 2131166981,
            color_T1 = 2131166983,
            color_U1 = 2131166984,
            color_V1 = 2131166985,
            color_W1 = 2131166990,
            color_X1 = 2131166991,
            color_Y1 = 2131166994;

    // Named ids that callers use (generated from the names in the code).
    public static final int FONT_SIZE = R.dimen.FONT_SIZE;
    /**
     * Entries follow the R names exactly and sit in case-sensitive character order, capitals
     * first. Referencing R means a removed or renamed dimension stops compilation rather than
     * leaving an outdated id.
     */
    public static final int badge_text_size = R.dimen.badge_text_size;
    public static final int bidAskCellPadding = R.dimen.bidAskCellPadding;
    public static final int bottom_sheet_title_start_margin = R.dimen.bottom_sheet_title_start_margin;
    /**
     * A dimen id only names a size. Turning it into pixels happens when a caller resolves it
     * through the platform's resource lookup, which applies the current display metrics.
     */
    public static final int chevron_size = R.dimen.chevron_size;
    public static final int dividerGap = R.dimen.dividerGap;
    public static final int dividerLineWidth = R.dimen.dividerLineWidth;
    public static final int dividerTextSize = R.dimen.dividerTextSize;
    public static final int dynamicColumnExtraWidth = R.dimen.dynamicColumnExtraWidth;
    public static final int ellipsisDotRadius = R.dimen.ellipsisDotRadius;
    public static final int ellipsisTouchPadding = R.dimen.ellipsisTouchPadding;
    /**
     * Shares a name stem with AttrIds.frozenColumnShadowColor, but that is an R.attr id, so the
     * two constants are unrelated.
     */
    public static final int frozenColumnShadowWidth = R.dimen.frozenColumnShadowWidth;
    public static final int placeholderColumnWidth = R.dimen.placeholderColumnWidth;
    public static final int rankColumnWidth = R.dimen.rankColumnWidth;
    /**
     * selectable_wheel_* and wheel_* are distinct dimensions with distinct ids, even where
     * suffixes such as item_padding or text_size match.
     */
    public static final int selectable_wheel_item_padding = R.dimen.selectable_wheel_item_padding;
    public static final int selectable_wheel_text_size = R.dimen.selectable_wheel_text_size;
    public static final int tableHeaderTextSize = R.dimen.tableHeaderTextSize;
    public static final int tableRowHeight = R.dimen.tableRowHeight;
    public static final int tickerColumnWidth = R.dimen.tickerColumnWidth;
    public static final int tickerIconPadding = R.dimen.tickerIconPadding;
    public static final int tooltipHighlightSize = R.dimen.tooltipHighlightSize;
    public static final int wheel_horizontal_padding = R.dimen.wheel_horizontal_padding;
    public static final int wheel_item_padding = R.dimen.wheel_item_padding;
    public static final int wheel_left_padding = R.dimen.wheel_left_padding;
    /**
     * Reads the same R.dimen field as DimenIds.wheel_text_size, so both constants hold one id.
     */
    public static final int wheel_text_size = R.dimen.wheel_text_size;
    /**
     * The only R.color entry, appended after the sorted dimension run. It is a color id, not a
     * size, even though it sits among them.
     */
    public static final int secondary_text = R.color.secondary_text;
}
