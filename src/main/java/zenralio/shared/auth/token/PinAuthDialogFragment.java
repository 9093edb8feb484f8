/*
 * Shows a dialog with a masked, digits-only PIN field. OK hands the typed text to the hosting
 * activity, and Cancel reports the cancellation to it. When the host is not a DialogCallback,
 * either button just closes the dialog.
 */
package zenralio.shared.auth.token;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dialogs.DialogCallback;

import zenralio.app.R;

/**
 * Asks for the PIN that unlocks the stored session. The answer goes to the hosting activity when
 * it is a DialogCallback.
 */
public class PinAuthDialogFragment extends DialogFragment {

    /**
     * Created anew in each onCreateDialog call, and null before the first one.
     */
    public EditText pinField;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pinField = new EditText(requireContext());
        // The number class plus the password variation gives a digit keypad and hides what is
        // typed.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setHint(R.string.login_pin_hint);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.authDialogTitle)
                .setView(pinField)
                .setPositiveButton(R.string.login_pin_ok, (d, w) -> {
                    DialogCallback cb = callback();
                    if (cb != null) {
                        // The text goes on as typed, so it may be empty.
                        cb.onPinEntered(pinField.getText().toString());
                    }
                })
                .setNegativeButton(R.string.login_pin_cancel, (d, w) -> {
                    DialogCallback cb = callback();
                    if (cb != null) {
                        cb.onAuthCancelled();
                    }
                })
                .create();
    }

    public DialogCallback callback() {
        // With no attached activity, getActivity gives null and the instanceof test fails, so null
        // is returned.
        return getActivity() instanceof DialogCallback ? (DialogCallback) getActivity() : null;
    }
}
