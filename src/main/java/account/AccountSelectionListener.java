package account;

/** Told which account became the selected one (null when none). */
public interface AccountSelectionListener {
    void accountSelected(Account account);

    default void onAccountSelected(Account account) {
    }
}
