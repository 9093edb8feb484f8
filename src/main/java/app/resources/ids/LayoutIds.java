package app.resources.ids;

import zenralio.app.R;

/**
 * Layout resource ids by name (file names in lower case; the layouts that exist).
 */
public abstract class LayoutIds {
    public static final int page_indicator_toast = R.layout.page_indicator_toast;
}
