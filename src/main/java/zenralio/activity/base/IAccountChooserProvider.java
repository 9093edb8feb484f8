package zenralio.activity.base;

import zenralio.shared.ui.component.AccountChoicerView;

/**
 * A screen that shows an account chooser which its subscription can reach.
 */
public interface IAccountChooserProvider {
    /** How a screen shows its account chooser: not at all, as a plain label, or as a drop-down. */
    enum AccountChoicerMode {
        HIDE,
        LABEL,
        DROPDOWN
    }

    AccountChoicerView getAccountChoicerView();

    void showAccountChooserInGUI(boolean show);
}
