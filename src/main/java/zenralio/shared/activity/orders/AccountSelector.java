package zenralio.shared.activity.orders;

import account.Account;

import control.AppConfig;

import java.util.ArrayList;
import java.util.List;

import orders.OrderRulesResponse;

/** Picks the account an order goes to, among those the session (and the order's rules) allow. */
public final class AccountSelector {
    private AccountSelector() {
    }

    /** Tells the fragments of the manager that listen for the account which account is selected. */
    public static void notifyAccountSelected(androidx.fragment.app.FragmentManager manager, Account account) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof account.AccountSelectionListener) {
                ((account.AccountSelectionListener) fragment).accountSelected(account);
            }
        }
    }

    /** The accounts an order with these rules may use: the session's accounts. */
    public static List<Account> accountsFor(OrderRulesResponse rules) {
        return new ArrayList<>(AppConfig.instance().getAccounts());
    }

    /** The accounts that are not allocation groups (base accounts) among those of accountsFor. */
    public static List<Account> baseAccountsFor(OrderRulesResponse rules) {
        List<Account> out = new ArrayList<>();
        for (Account a : accountsFor(rules)) {
            if (!a.isAllocation()) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * The default account when the list has it (or the list is empty), else the current one when
     * the list has it, else the first of the list.
     */
    public static Account chooseAccount(List accounts, Account current, Account defaultAccount, boolean forceRestricted,
                                        boolean useModel, String currency) {
        if (accounts == null || accounts.isEmpty()) {
            return defaultAccount != null ? defaultAccount : current;
        }
        if (defaultAccount != null && accounts.contains(defaultAccount)) {
            return defaultAccount;
        }
        if (current != null && accounts.contains(current)) {
            return current;
        }
        return (Account) accounts.get(0);
    }
}
