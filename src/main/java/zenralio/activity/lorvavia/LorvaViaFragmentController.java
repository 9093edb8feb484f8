package zenralio.activity.lorvavia;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Runs one device-authenticator screen inside its host fragment: it puts the screen's pages into
 * the host's container and decides what the back key does.
 */
public abstract class LorvaViaFragmentController {

    /** What a back press did: whether it was handled, and whether the screen should go back. */
    public static class BackPressedResult {
        public static final BackPressedResult NOT_HANDLED = new BackPressedResult(false, true);
        public static final BackPressedResult HANDLED_AND_BACK = new BackPressedResult(true, true);
        public static final BackPressedResult HANDLED_AND_NOTBACK = new BackPressedResult(true, false);

        public final boolean m_handled;
        public final boolean m_back;

        public BackPressedResult(boolean handled, boolean back) {
            m_handled = handled;
            m_back = back;
        }
    }

    public final LorvaViaHostFragment hostFragment;
    public final int containerViewId;

    public LorvaViaFragmentController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId) {
        this.hostFragment = hostFragment;
        this.containerViewId = containerViewId;
    }

    public LorvaViaHostFragment getHostFragment() {
        return hostFragment;
    }

    public FragmentActivity getHostActivity() {
        return hostFragment.getActivity();
    }

    public FragmentManager getChildFragmentManager() {
        return hostFragment.getChildFragmentManager();
    }

    public FragmentManager fragmentManager() {
        return getChildFragmentManager();
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    /** Shows the page in the container, replacing the current one. */
    public void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = fragmentManager();
        if (!fm.isStateSaved()) {
            fm.beginTransaction().replace(containerViewId, fragment, tag).commit();
        }
    }

    /** A simple message dialog of the screen; the buttons close it. */
    public void showDialog(int dialogId, String title, String message, String positive, String negative) {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (positive != null) {
            b.setPositiveButton(positive, (d, w) -> onDialogButton(dialogId, true));
        }
        if (negative != null) {
            b.setNegativeButton(negative, (d, w) -> onDialogButton(dialogId, false));
        }
        b.show();
    }

    public void onDialogButton(int dialogId, boolean positive) {
    }

    public String controllerTag() {
        return getClass().getName();
    }

    public Object featureGate() {
        return null;
    }

    public void onControllerStart() {
    }

    public void onControllerStop() {
    }

    public void onSaveState(Bundle outState) {
    }

    /** The back key: by default not handled, so the screen goes back. */
    public BackPressedResult handleBackPressed() {
        return BackPressedResult.NOT_HANDLED;
    }

    public BackPressedResult onBackPressed() {
        return handleBackPressed();
    }

    public BackPressedResult onBackPressed2() {
        return onBackPressed();
    }
}
