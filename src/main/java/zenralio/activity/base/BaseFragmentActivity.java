package zenralio.activity.base;

import androidx.fragment.app.Fragment;

/**
 * Activity that hosts fragments; the fragments keep their own subscriptions.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    /** How the toolbar reacts to the hosted page's scrolling. */
    public enum ToolbarBehavior {
        NONE,
        DISABLED,
        ALPHA
    }

    /** Theme of the activity; 0 keeps the manifest's theme. */
    public int getThemeId() {
        return 0;
    }

    /** The fragment shown in the given container, or null. */
    public Fragment fragmentIn(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }
}
