/*
 * init stores the cancel flag and the message in the arguments, and onCreateDialog rebuilds the
 * dialog from them, so a recreated dialog keeps both.
 */
package zenralio.shared.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * An indeterminate progress dialog kept by the fragment manager; init sets whether the user can
 * cancel it and its message.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_CANCELABLE = "zenralio.progress.cancelable";
    private static final String ARG_MESSAGE = "zenralio.progress.message";

    public void init(boolean cancelable, String message) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
        // Also set directly so it holds before the dialog is created.
        setCancelable(cancelable);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without init the dialog cannot be cancelled and shows no message.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(args.getBoolean(ARG_CANCELABLE, false));
        final ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        final String message = args.getString(ARG_MESSAGE);
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog;
    }
}
