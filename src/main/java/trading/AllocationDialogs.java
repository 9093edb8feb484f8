package trading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.List;

import account.Account;
import account.AllocationDataHolder;

import html.HtmlUtils;

/**
 * Dialogs about how an order is allocated over accounts.
 */
public final class AllocationDialogs {

    private AllocationDialogs() {
    }

    /** Lists the accounts (and allocation groups) an order is allocated to. */
    public static Dialog create(Activity activity, AllocationDataHolder allocationData) {
        List<Account> accounts = allocationData.getAccounts();
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(accounts.get(i));
        }
        return new AlertDialog.Builder(activity)
                .setItems(names, null)
                .setPositiveButton(HtmlUtils.resolve(HtmlUtils.positiveLabel), null)
                .create();
    }
}
