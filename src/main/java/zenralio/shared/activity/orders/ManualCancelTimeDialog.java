package zenralio.shared.activity.orders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import zenralio.app.R;
import zenralio.shared.ui.AlertDialogFragment;

/**
 * Asks for the manual cancel time (the time the cancel instruction was received) that accounts
 * requiring one send with a cancel: a time of today, picked as hour and minute, now by default.
 */
public class ManualCancelTimeDialog extends AlertDialogFragment {
    private static final String ARG_TIME = "zenralio.manual_cancel.time";

    private TimePicker m_picker;

    /** The current time as the picked time. */
    public void setInitialArguments() {
        Bundle args = new Bundle();
        args.putLong(ARG_TIME, System.currentTimeMillis());
        setArguments(args);
    }

    /** Title and OK/Cancel buttons, with the time picker as its view. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putAll(createFragmentBundle(0, getString(R.string.MANUAL_CANCEL_TIME), null, getString(R.string.OK), getString(R.string.CANCEL)));
        if (getArguments() == null) {
            setArguments(args);
        }
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(savedInstanceState != null ? savedInstanceState.getLong(ARG_TIME) : getValuesInMilliSeconds());
        m_picker = new TimePicker(requireContext());
        m_picker.setIs24HourView(true);
        m_picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        m_picker.setMinute(time.get(Calendar.MINUTE));
        dialog.setView(m_picker);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_TIME, getValuesInMilliSeconds());
    }

    /** The picked time of today in milliseconds (the initial time while the picker is not shown). */
    public Long getValuesInMilliSeconds() {
        Bundle args = getArguments();
        long initial = args != null ? args.getLong(ARG_TIME, System.currentTimeMillis()) : System.currentTimeMillis();
        if (m_picker == null) {
            return initial;
        }
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, m_picker.getHour());
        time.set(Calendar.MINUTE, m_picker.getMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** OK runs onOk, Cancel or back runs onCancel; dismissal is passed to onDismiss. Each may be null. */
    public static OnAlertDialogFragmentListener createOnAlertDialogFragmentListener(final Runnable onOk, final Runnable onCancel,
                                                                                   final DialogInterface.OnDismissListener onDismiss) {
        return new OnAlertDialogFragmentListener() {
            @Override
            public void onDialogClick(int dialogId, DialogInterface dialog, int which) {
                Runnable action = which == DialogInterface.BUTTON_POSITIVE ? onOk : onCancel;
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onDialogCancel(int dialogId, DialogInterface dialog) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }

            @Override
            public void onDialogDismiss(int dialogId, DialogInterface dialog) {
                if (onDismiss != null) {
                    onDismiss.onDismiss(dialog);
                }
            }
        };
    }
}
