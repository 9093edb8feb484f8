package account;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import control.AppConfig;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.util.NameValidator;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The account items of a screen's configuration menu: with more than one account the user picks
 * the account the screen works with (one item per other account).
 */
public final class AccountSelector {

    private AccountSelector() {
    }

    /** A dialog that asks for a name: its text field and the dialog itself. */
    public static final class InputDialog {
        private final EditText m_editText;
        private final AlertDialog m_dialog;

        InputDialog(EditText editText, AlertDialog dialog) {
            m_editText = editText;
            m_dialog = dialog;
        }

        public EditText editText() { return m_editText; }

        public AlertDialog dialog() { return m_dialog; }
    }

    /**
     * A name dialog from the layout (its EditText is R.id.page_name): the title, the field's hint,
     * the OK button (actionText) and Cancel; OK hands the text to the validator, and a refused
     * name (false) keeps the dialog open. dialogId and confirmText are the caller's names for the
     * dialog and its confirmation; a dialog shown directly needs neither.
     */
    public static InputDialog createInputDialog(int layoutId, Activity activity, int dialogId, String title, String hint,
                                                String actionText, String confirmText, NameValidator validator) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        EditText editText = view.findViewById(R.id.page_name);
        editText.setHint(hint);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(actionText, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (validator.validate(editText.getText().toString())) {
                dialog.dismiss();
            }
        }));
        return new InputDialog(editText, dialog);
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
            // the item says what it does: not a bare account id
            items.add(new PageConfigContext(app.resources.AndroidResources.getFormattedString(R.string.SWITCH_TO_ACCOUNT, account.getId()), PageConfigContext.PageConfigType.ACTION,
                    () -> AppConfig.instance().setCurrentAccount(account), null, "SelectAccount"));
        }
    }
}
