/*
 * show() checks that a sheet may be added, records the current state as shown, then adds the
 * sheet. onCreateViewGuarded reads its message from the manager's shownState, so the text is the
 * state recorded when show() ran.
 */
package zenralio.impact.userapplstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import zenralio.app.R;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Sheet that tells the user the state of their account application (UserApplicationStateManager).
 * Showing it marks the state as seen, so the same state is not shown again.
 */
public class UserApplicationStateBottomSheet extends TwsBottomSheetDialogFragment {
    public static final String TAG = "user_application_state_sheet";

    public static void show(FragmentManager fragmentManager) {
        final UserApplicationStateManager manager = UserApplicationStateManager.getInstance();
        // A commit after the state is saved would fail, and a fragment under TAG means a sheet is
        // already up; in either case nothing is marked.
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        // Marked before the sheet is added, so shownState is already set when the view reads it.
        manager.markShown();
        new UserApplicationStateBottomSheet().show(fragmentManager, TAG);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false);
        ((TextView) root.findViewById(R.id.shell_alert_title)).setText(R.string.shell_user_application_state_title);
        ((TextView) root.findViewById(R.id.shell_alert_message)).setText(UserApplicationStateManager.getInstance().shownState);
        // Dismissing with state loss lets OK close the sheet even after the host's state has been
        // saved.
        root.findViewById(R.id.shell_alert_ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }
}
