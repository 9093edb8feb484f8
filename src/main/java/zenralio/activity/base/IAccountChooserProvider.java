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

    /** How this screen shows its chooser; hidden unless the screen says otherwise. */
    default AccountChoicerMode accountChoicerMode() {
        return AccountChoicerMode.HIDE;
    }

    /** Whether the row holding the chooser (drop-down or label) is shown. */
    default boolean accountChoicerContainerVisible() {
        return accountChoicerMode() != AccountChoicerMode.HIDE;
    }

    void showAccountChooserInGUI(boolean show);

    /**
     * The chooser of the nearest enclosing provider of the fragment (the container it is hosted
     * in), else the chooser in the fragment's own view; null when there is none.
     */
    static AccountChoicerView accountChoicerView(androidx.fragment.app.Fragment fragment) {
        IAccountChooserProvider provider = enclosingProvider(fragment);
        if (provider != null) {
            return provider.getAccountChoicerView();
        }
        android.view.View root = fragment.getView();
        return root != null ? (AccountChoicerView) root.findViewById(zenralio.app.R.id.accountChoicer) : null;
    }

    /** Shows or hides the chooser of the nearest enclosing provider of the fragment. */
    static void showAccountChooser(androidx.fragment.app.Fragment fragment, boolean show) {
        IAccountChooserProvider provider = enclosingProvider(fragment);
        if (provider != null) {
            provider.showAccountChooserInGUI(show);
        } else {
            zenralio.shared.util.BaseUIUtil.setVisibleOrGone(accountChoicerView(fragment), show);
        }
    }

    /** The nearest parent fragment that is a provider, or null. */
    static IAccountChooserProvider enclosingProvider(androidx.fragment.app.Fragment fragment) {
        androidx.fragment.app.Fragment parent = fragment.getParentFragment();
        while (parent != null && !(parent instanceof IAccountChooserProvider)) {
            parent = parent.getParentFragment();
        }
        return (IAccountChooserProvider) parent;
    }
}
