package zenralio.shared.fyi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import zenralio.app.R;

/**
 * Disclaimer a user acknowledges before a notification setting (e.g. trade push, code "TP") is
 * turned on. The host is told onAcknowledge or onCancel with the setting's code. After the
 * activity is recreated the dialog comes back without its host: setListenerIfNeeded re-attaches it.
 */
public class FyiDisclaimerFragment extends DialogFragment {
    public static final String TAG = "FyiDisclaimerFragment";
    private static final String CODE = "fyi.disclaimer.code";
    private static final String TEXT = "fyi.disclaimer.text";

    /** Told the user's answer, with the code of the setting the disclaimer is for. */
    public interface DisclaimerHost {
        void onAcknowledge(String code);

        void onCancel(String code);
    }

    /** A screen that shows disclaimers and takes their answers. */
    public interface Callback extends DisclaimerHost {
    }

    private DisclaimerHost m_host;

    /** Shows the trade push disclaimer; text null shows the standard one. */
    public static void showTradePushDisclaimer(FragmentActivity activity, String text, DisclaimerHost host) {
        show(activity, "TP", text, host);
    }

    public static void show(FragmentActivity activity, String code, String text, DisclaimerHost host) {
        FyiDisclaimerFragment fragment = new FyiDisclaimerFragment();
        Bundle args = new Bundle();
        args.putString(CODE, code);
        args.putString(TEXT, text);
        fragment.setArguments(args);
        fragment.m_host = host;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /** Gives a disclaimer restored with the activity its host again. */
    public static void setListenerIfNeeded(FragmentActivity activity, DisclaimerHost host) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof FyiDisclaimerFragment) {
            ((FyiDisclaimerFragment) fragment).m_host = host;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = requireArguments().getString(TEXT);
        return new AlertDialog.Builder(requireContext())
            .setTitle(R.string.DISCLAIMER)
            .setMessage(text != null ? text : getString(R.string.settings_trade_push_disclaimer))
            .setPositiveButton(R.string.settings_disclaimer_acknowledge, (dialog, which) -> {
                if (m_host != null) {
                    m_host.onAcknowledge(code());
                }
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> notifyCancel())
            .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    private void notifyCancel() {
        if (m_host != null) {
            m_host.onCancel(code());
        }
    }

    private String code() {
        return requireArguments().getString(CODE);
    }
}
