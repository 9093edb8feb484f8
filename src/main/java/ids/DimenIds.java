package ids;

import zenralio.app.R;

/**
 * Dimension resource ids by name.
 */
public abstract class DimenIds {
    public static final int swipe_min_distance = R.dimen.swipe_min_distance;
    public static final int swipe_min_velocity = R.dimen.swipe_min_velocity;
}
