package zenralio.lorvavia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zenralio.shared.util.DirectDebitUtils;

/**
 * Bottom sheet that tells the user about direct debits waiting for them (e.g. to review) and opens
 * the direct debit page for the transaction carried in its arguments.
 */
public class DirectDebitNotificationBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /** The fragment tag; DirectDebitUtils keeps a sheet with this tag open when it closes the others. */
    public static final String TAG = "DirectDebitNotificationBottomSheetDialogFragment";
    private static final String ARG_TYPE = "dd_notification_type";

    /**
     * Shows the sheet of this type; args holds the transaction (DirectDebitUtils.createTransactionBundle)
     * and may be empty.
     */
    public static DirectDebitNotificationBottomSheetDialogFragment show(FragmentManager fm, DirectDebitNotificationType type, Bundle args) {
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        arguments.putString(ARG_TYPE, type.name());
        DirectDebitNotificationBottomSheetDialogFragment fragment = new DirectDebitNotificationBottomSheetDialogFragment();
        fragment.setArguments(arguments);
        fragment.show(fm, TAG);
        return fragment;
    }

    public DirectDebitNotificationType type() {
        Bundle args = getArguments();
        String name = args != null ? args.getString(ARG_TYPE) : null;
        return name != null ? DirectDebitNotificationType.valueOf(name) : DirectDebitNotificationType.REVIEW_DIRECT_DEBITS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DirectDebitNotificationType type = type();
        int pad = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(inflater.getContext());
        title.setText(type.titleId());
        title.setTextSize(18);
        root.addView(title);

        TextView message = new TextView(inflater.getContext());
        message.setText(type.messageId());
        message.setPadding(0, pad / 2, 0, pad);
        root.addView(message);

        Button action = new Button(inflater.getContext());
        action.setText(type.actionId());
        action.setOnClickListener(v -> onAction());
        root.addView(action);
        return root;
    }

    /** Opens the direct debit page for the transaction of the arguments and closes the sheet. */
    void onAction() {
        Activity activity = getActivity();
        DirectDebitUtils.DirectDebitData data = DirectDebitUtils.getTransactionData(getArguments());
        dismiss();
        if (activity != null) {
            DirectDebitUtils.openDirectDebitPage(activity, data);
        }
    }
}
