package zenralio.shared.auth.token;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dialogs.DialogCallback;

import zenralio.app.R;

/**
 * Asks for the fingerprint that unlocks the stored session. The callback gets the outcome; a
 * recreated fragment gets its callback again from the controller.
 */
public class FingerprintAuthDialogFragment extends DialogFragment {

    public DialogCallback fingerprintAuthCallback;

    public void setFingerprintAuthCallback(DialogCallback callback) {
        fingerprintAuthCallback = callback;
    }

    public DialogCallback getFingerprintAuthCallback() {
        return fingerprintAuthCallback;
    }

    /** The sensor recognised the finger. */
    public void onFingerprintRecognized() {
        DialogCallback cb = fingerprintAuthCallback;
        dismissAllowingStateLoss();
        if (cb != null) {
            cb.onAuthenticated();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.authDialogTitle)
                .setMessage(R.string.login_fingerprint_prompt)
                .setNegativeButton(R.string.login_pin_cancel, (d, w) -> {
                    DialogCallback cb = fingerprintAuthCallback;
                    if (cb != null) {
                        cb.onAuthCancelled();
                    }
                })
                .create();
    }
}
