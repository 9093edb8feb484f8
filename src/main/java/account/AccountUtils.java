package account;

/**
 * Questions about an account that screens ask before acting on it.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * An action on the account needs a warning first when it reaches more than one account (a
     * master or allocation account) or when no account is selected.
     */
    public static boolean needsWarning(Account account) {
        return account == null || account.isMaster() || account.isAllocation();
    }
}
