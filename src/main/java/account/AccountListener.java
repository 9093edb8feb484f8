package account;

/**
 * Told when the accounts of the session change: the current account, the account list, or the
 * recurring-investment state of the account.
 */
public interface AccountListener {
    default void onAccountChanged() {
    }

    default void onAccountsUpdated() {
    }

    default void onRecInvestmentChanged() {
    }
}
