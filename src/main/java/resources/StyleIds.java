package resources;

import zenralio.app.R;

/**
 * Style resource ids by name (the styles the UI toolkit's dialogs use).
 */
public abstract class StyleIds {
    public static final int dialog_default = R.style.Shell_Dialog_Default;
    public static final int dialog_alternate = R.style.Shell_Dialog_Alternate;
}
