package zenralio.shared.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Common set-up of list rows and lists.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** A tappable row: clickable, focusable, read by accessibility services as one item. */
    public static void prepareView(View view) {
        if (view != null) {
            view.setClickable(true);
            view.setFocusable(true);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public static void applyItemStyle(View view) {
        prepareView(view);
    }

    /** The view is read as one item; its children are not announced on their own. */
    public static void setupAccessibility(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (view instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    /** A vertical list with fixed-size rows. */
    public static void configureRecyclerView(RecyclerView list) {
        if (list == null) {
            return;
        }
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        }
        list.setHasFixedSize(true);
    }
}
