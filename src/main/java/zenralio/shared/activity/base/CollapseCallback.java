package zenralio.shared.activity.base;

import android.app.Activity;

/**
 * Told by CollapseManager when finishing activities down the stack reaches its target. The
 * target is the first activity for which one of the target checks answers true.
 */
public interface CollapseCallback {

    /** Runs on the activity where the collapse stopped; targetReached tells whether it is the target. */
    default void onCollapseDone(Activity activity, boolean targetReached) {
        onCollapsed(activity, targetReached);
    }

    default void onCollapsed(Activity activity, boolean isLast) {
    }

    default boolean isFinalTarget(Activity activity) {
        return shouldCollapse(activity) || stopAt(activity) || isTargetActivity(activity);
    }

    default boolean shouldCollapse(Activity activity) {
        return false;
    }

    default boolean stopAt(Activity activity) {
        return false;
    }

    default boolean isTargetActivity(Activity activity) {
        return false;
    }
}
