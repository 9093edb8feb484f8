package pages;

import android.os.Bundle;

/**
 * A container screen that shows a page class in place, given the extras of the intent that would
 * open it.
 */
public interface PageSwitcher {
    void switchPage(Class page, Bundle args);
}
