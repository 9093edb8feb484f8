package zenralio.shared.activity.base;

import android.app.Activity;

/**
 * Lifecycle states of an activity. Its fragments set themselves up only while
 * {@link #checkUnsupported()} is true.
 */
public class ActivityStateMask extends ClickIgnoreWhilePendingListener {

    public ActivityStateMask(Activity activity) {
        super(activity);
    }

    public Activity activity() {
        return (Activity) owner;
    }

    @Override
    public String toString() {
        return "ActivityStateMask[" + owner + (isCreated() ? " created" : "") + (isVisible() ? " visible" : "")
            + (isPaused() ? " paused" : "") + (isInstanceSaved() ? " saved" : "") + (isFinished() ? " finished" : "")
            + (isDestroyed() ? " destroyed" : "") + "]";
    }
}
