package zenralio.activity.base;

import android.app.Activity;

/** The hidden (debug) hotkeys of the app: each runs an action against the current activity. */
public final class PrivateHotkeys {

    /** What a private hotkey does with the activity it is invoked on. */
    public interface ActivityAction {
        void perform(Activity activity);
    }

    private PrivateHotkeys() {
    }
}
