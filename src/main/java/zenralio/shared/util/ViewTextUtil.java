package zenralio.shared.util;

import android.text.TextUtils;
import android.view.View;

/**
 * Shows a text's container only while there is text for it.
 */
public final class ViewTextUtil {

    private ViewTextUtil() {
    }

    /** Shows the container when text is not empty, else hides it; returns whether it shows. */
    public static boolean canShowText(View container, CharSequence text) {
        boolean show = !TextUtils.isEmpty(text);
        if (container != null) {
            container.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return show;
    }
}
