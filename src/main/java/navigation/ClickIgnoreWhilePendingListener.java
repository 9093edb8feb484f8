package navigation;

import android.os.Bundle;

/**
 * A container screen that switches its shown page (e.g. the main screen's root pages).
 */
public interface ClickIgnoreWhilePendingListener {
    void switchPage(Class page, Bundle args);
}
