/*
 * Exposes the four slide animation resource ids of the generated R class as constants, in next and
 * previous pairs.
 */
package ids;

import zenralio.app.R;

/**
 * Animation resource ids by name.
 */
public abstract class AnimIds {
    public static final int slide_in_next = R.anim.slide_in_next;
    public static final int slide_out_next = R.anim.slide_out_next;
    public static final int slide_in_prev = R.anim.slide_in_prev;
    public static final int slide_out_prev = R.anim.slide_out_prev;
}
