/*
 * Shows an AlertDialog built from an arguments bundle that createFragmentBundle makes, and
 * forwards clicks, dismissal and cancellation to an optional listener with the dialog id. The
 * fragment manager restores the bundle, so the texts, buttons, cancelability and id survive
 * recreation. dialogId reads the id back from the arguments on each event rather than caching it.
 */
package zenralio.shared.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A plain alert (title, message, up to two buttons) kept by the fragment manager across
 * recreation. The listener is not kept: callers attach it again after a recreation.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_ID = "zenralio.alert.id";
    private static final String ARG_TITLE = "zenralio.alert.title";
    private static final String ARG_MESSAGE = "zenralio.alert.message";
    private static final String ARG_POSITIVE = "zenralio.alert.positive";
    private static final String ARG_NEGATIVE = "zenralio.alert.negative";
    private static final String ARG_CANCELABLE = "zenralio.alert.cancelable";

    /** Told of the dialog's buttons, dismissal and cancellation, with the dialog id. */
    public interface OnAlertDialogFragmentListener {
        /**
         * Each onX default forwards to onDialogX, whose default does nothing, so an implementer
         * may override either name. If both are overridden, onDialogX runs only when onX calls it.
         */
        default void onClick(int dialogId, DialogInterface dialog, int which) {
            onDialogClick(dialogId, dialog, which);
        }

        default void onDialogClick(int dialogId, DialogInterface dialog, int which) {
        }

        default void onDismiss(int dialogId, DialogInterface dialog) {
            onDialogDismiss(dialogId, dialog);
        }

        default void onDialogDismiss(int dialogId, DialogInterface dialog) {
        }

        default void onCancel(int dialogId, DialogInterface dialog) {
            onDialogCancel(dialogId, dialog);
        }

        default void onDialogCancel(int dialogId, DialogInterface dialog) {
        }
    }

    /**
     * Events that arrive while this is null are dropped without notice.
     */
    private OnAlertDialogFragmentListener m_listener;

    public static Bundle createFragmentBundle(int id, String title, String message, String positiveText, String negativeText) {
        // Cancelable defaults to true.
        return createFragmentBundle(id, title, message, positiveText, negativeText, true);
    }

    /**
     * A null title, positive or negative text is stored as-is and later means no title or no such
     * button.
     */
    public static Bundle createFragmentBundle(int id, String title, String message, String positiveText, String negativeText,
                                              boolean cancelable) {
        final Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        return args;
    }

    public void setOnAlertDialogFragmentListener(OnAlertDialogFragmentListener listener) {
        m_listener = listener;
    }

    public OnAlertDialogFragmentListener getOnAlertDialogFragmentListener() {
        return m_listener;
    }

    public int dialogId() {
        final Bundle args = getArguments();
        // Without arguments the id is 0, the same value getInt gives for a missing key.
        return args != null ? args.getInt(ARG_ID) : 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle: no title, no message, no buttons, and the
        // dialog stays cancelable.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        final String title = args.getString(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        // One listener serves both buttons. The which value tells them apart, for example
        // DialogInterface.BUTTON_POSITIVE.
        final DialogInterface.OnClickListener click = (dialog, which) -> {
            if (m_listener != null) {
                m_listener.onClick(dialogId(), dialog, which);
            }
        };
        final String positive = args.getString(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, click);
        }
        final String negative = args.getString(ARG_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, click);
        }
        // setCancelable is set on the fragment, not the builder, so back presses and outside
        // touches cannot close the dialog. A missing key keeps it cancelable.
        if (!args.getBoolean(ARG_CANCELABLE, true)) {
            setCancelable(false);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (m_listener != null) {
            m_listener.onDismiss(dialogId(), dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel also dismisses the dialog, so the listener hears onCancel and then onDismiss.
        // Button clicks lead to onDismiss only.
        super.onCancel(dialog);
        if (m_listener != null) {
            m_listener.onCancel(dialogId(), dialog);
        }
    }
}
