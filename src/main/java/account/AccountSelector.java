package account;

import java.util.List;

import control.AppConfig;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The account items of a screen's configuration menu: with more than one account the user picks
 * the account the screen works with (one item per other account).
 */
public final class AccountSelector {

    private AccountSelector() {
    }

    public static void addConfigItems(BaseActivity activity, List<PageConfigContext> items) {
        List<Account> accounts = AppConfig.instance().accounts();
        if (accounts == null || accounts.size() < 2) {
            return;
        }
        Account current = AppConfig.instance().currentAccount();
        for (final Account account : accounts) {
            if (account == current) {
                continue;
            }
            items.add(new PageConfigContext(account.getId(), PageConfigContext.PageConfigType.ACTION,
                    () -> AppConfig.instance().setCurrentAccount(account), null, "SelectAccount"));
        }
    }
}
