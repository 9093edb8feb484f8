/*
 * A dialog fragment holding only a spinner, padded by 24 dp, which the user cannot dismiss.
 */
package zenralio.activity.lorvavia;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The busy indicator of a device-authenticator screen; it cannot be cancelled by the user.
 */
public class LorvaViaProgressFragment extends DialogFragment {

    /**
     * showProgress and hideProgress look the dialog up by this tag, so at most one is shown at a
     * time.
     */
    public static final String TAG = "lorvavia.progress";

    public LorvaViaProgressFragment() {
        // Back presses and outside touches leave the dialog open.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressBar bar = new ProgressBar(requireContext());
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        return new AlertDialog.Builder(requireContext()).setView(bar).create();
    }
}
