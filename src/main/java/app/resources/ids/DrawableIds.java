/*
 * Maps readable names to the generated drawable resource ids, so code can refer to drawables
 * through one class. Each field holds only the R id, which whoever loads it turns into an image.
 * Field names mix camel case with the lower-case file names, so in several entries the field name
 * and the R name differ.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Drawable resource ids by name (file names in lower case).
 */
public abstract class DrawableIds {
    /**
     * Upper-case field name, but it reads R.drawable.inline_icon like the other entries.
     */
    public static final int INLINE_ICON = R.drawable.inline_icon;
    public static final int allocation_icon = R.drawable.allocation_icon;
    public static final int bidAskCellBackground = R.drawable.bid_ask_cell_background;
    public static final int crypto_pus_promotion_background_horizontal = R.drawable.crypto_pus_promotion_background_horizontal;
    public static final int crypto_pus_promotion_background_vertical = R.drawable.crypto_pus_promotion_background_vertical;
    public static final int expand_icon = R.drawable.expand_icon;
    /**
     * Two separate drawables, picked by number; this class ties no meaning to either.
     */
    public static final int ic_compliance_status_1 = R.drawable.ic_compliance_status_1;
    public static final int ic_compliance_status_2 = R.drawable.ic_compliance_status_2;
    public static final int impactFlags = R.drawable.impact_flags;
    public static final int negativeStatusBackground = R.drawable.negative_status_background;
    /**
     * Three drawables for the notification button: plain here, then a bulletin variant and an
     * unread variant.
     */
    public static final int notificationButton = R.drawable.notification_button;
    public static final int notificationButtonBulletin = R.drawable.notification_button_bulletin;
    public static final int notificationButtonUnread = R.drawable.notification_button_unread;
    /**
     * Paired with page_dot_selected: one id for the normal dot and one for the current page.
     */
    public static final int page_dot = R.drawable.page_dot;
    public static final int page_dot_selected = R.drawable.page_dot_selected;
    public static final int positiveStatusBackground = R.drawable.positive_status_background;
    /**
     * The primary, secondary and tertiary groups each have three ids: checked, icon-checked and
     * unchecked, nine drawables in all.
     */
    public static final int primaryChecked = R.drawable.primary_checked;
    public static final int primaryIconChecked = R.drawable.primary_icon_checked;
    public static final int primaryUnchecked = R.drawable.primary_unchecked;
    /**
     * Active and inactive variants come as separate id pairs, both for the status background and
     * for the trading icon.
     */
    public static final int recurring_inv_status_active_background = R.drawable.recurring_inv_status_active_background;
    public static final int recurring_inv_status_inactive_background = R.drawable.recurring_inv_status_inactive_background;
    public static final int recurring_inv_trading_icon_active = R.drawable.recurring_inv_trading_icon_active;
    public static final int recurring_inv_trading_icon_inactive = R.drawable.recurring_inv_trading_icon_inactive;
    public static final int secondaryChecked = R.drawable.secondary_checked;
    public static final int secondaryIconChecked = R.drawable.secondary_icon_checked;
    public static final int secondaryUnchecked = R.drawable.secondary_unchecked;
    public static final int seekBarThumb = R.drawable.seek_bar_thumb;
    public static final int selectable_wheel_spacing = R.drawable.selectable_wheel_spacing;
    public static final int selected_button_background = R.drawable.selected_button_background;
    public static final int tertiaryChecked = R.drawable.tertiary_checked;
    public static final int tertiaryIconChecked = R.drawable.tertiary_icon_checked;
    public static final int tertiaryUnchecked = R.drawable.tertiary_unchecked;
    public static final int tooltipHighlightCircle = R.drawable.tooltip_highlight_circle;
    /**
     * wheel_background and wheel_selection are separate drawables, as is selectable_wheel_spacing
     * above.
     */
    public static final int wheel_background = R.drawable.wheel_background;
    public static final int wheel_selection = R.drawable.wheel_selection;
    public static final int ic_chevron = R.drawable.ic_chevron;
}
