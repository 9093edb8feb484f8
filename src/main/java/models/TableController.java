package models;

import account.Account;

/** A table model that follows an account's data and can be switched on and off. */
public interface TableController {

    void setAccount(Account account);

    /** Enabled: the table asks for its rows and shows them; disabled: it stops. */
    void setEnabled(boolean enabled);
}
