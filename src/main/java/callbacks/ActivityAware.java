package callbacks;

import androidx.fragment.app.FragmentActivity;

/**
 * A screen part that can hand out its host activity while that activity is usable.
 */
public interface ActivityAware {
    /** The host activity, or null when it is gone or not safe to use. */
    FragmentActivity getActivityIfSafe();

    /** Name used for this screen's log lines. */
    default String loggerName() {
        return getClass().getSimpleName();
    }
}
