package zenralio.activity.base;

import zenralio.shared.ui.component.AccountChoicerView;

/**
 * A screen that shows an account chooser which its subscription can reach.
 */
public interface IAccountChooserProvider {
    AccountChoicerView getAccountChoicerView();

    void showAccountChooserInGUI(boolean show);
}
