package account;

/** Told which account became the selected one (null when none). */
public interface AccountSelectionListener {
    void accountSelected(Account account);

    default void onAccountSelected(Account account) {
    }

    /** The account sheet was closed without a pick. */
    default void onDismiss() {
    }

    /** The names the account sheet lists; none of its own by default. */
    default java.util.List getAccountNames() {
        return java.util.Collections.emptyList();
    }
}
