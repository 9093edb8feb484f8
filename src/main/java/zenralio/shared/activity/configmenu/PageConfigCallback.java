package zenralio.shared.activity.configmenu;

import java.util.List;

/**
 * Told when the page configuration menu's items change.
 */
public interface PageConfigCallback {
    /** The items changed; the menu rebuilds them. */
    void onConfigChanged();

    /** Shows or hides items by title: a list of Pair&lt;String title, Boolean visible&gt;. */
    void onVisibilityChanged(List visibilityList);
}
