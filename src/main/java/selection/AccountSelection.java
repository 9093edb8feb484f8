package selection;

/**
 * An account the user selected: the account itself, or only its name.
 */
public interface AccountSelection {

    /** The selected account (an account.Account), or its name. */
    Object getAccount();
}
