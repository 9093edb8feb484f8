package zenralio.shared.util;

import android.view.View;

/**
 * View visibility helpers.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Shows the view when text is not empty, else hides it; returns whether it shows. */
    public static boolean showIfNotEmpty(View view, CharSequence text) {
        return ViewTextUtil.canShowText(view, text);
    }
}
