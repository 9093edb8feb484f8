package app.resources.ids;

import zenralio.app.R;

/**
 * Layout resource ids by name (file names in lower case; the layouts that exist).
 */
public abstract class LayoutIds {
    public static final int page_indicator_toast = R.layout.page_indicator_toast;
    public static final int accountSelector = R.layout.account_selector;
    public static final int wideScreenLayout = R.layout.wide_screen_layout;
    public static final int accountItemLayout = R.layout.account_item_layout;
}
