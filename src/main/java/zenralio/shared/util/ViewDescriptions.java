package zenralio.shared.util;

import android.view.View;

/** Descriptions of views for accessibility. */
public final class ViewDescriptions {
    private ViewDescriptions() {
    }

    /** Sets the content description of the view (when there is one). */
    public static void setDescription(final View view, final CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }
}
