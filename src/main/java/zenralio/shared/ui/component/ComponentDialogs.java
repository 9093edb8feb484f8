package zenralio.shared.ui.component;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import account.Account;

import control.AppConfig;

import zenralio.app.R;

/**
 * Small dialogs of the app's components. show(account, ...) asks the user to switch to the account;
 * a yes makes it the current account, which reaches the app's account listeners.
 */
public final class ComponentDialogs {
    private ComponentDialogs() {
    }

    public static void show(Account account, boolean cancelable, Context context) {
        if (context == null || account == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.switch_to_account, account.displayName()))
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) -> AppConfig.instance().setCurrentAccount(account))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
