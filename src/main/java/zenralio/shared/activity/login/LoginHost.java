package zenralio.shared.activity.login;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import zenralio.shared.ui.tooltip.Tooltip;

/**
 * The screen that hosts a login form: its views, its activity, and whether it logs in with full
 * (read-write) access.
 */
public interface LoginHost {

    <T extends View> T findViewById(int id);

    Activity getActivity();

    FragmentActivity getFragmentActivity();

    /** True when the form logs in for full access (a read-write relogin) rather than a first login. */
    boolean isFullAccessLogin();

    void showTooltip(Tooltip tooltip, View anchor);

    /** The login button was pressed: log in with the entered credentials. */
    void onPaidLoginClick(View view);
}
