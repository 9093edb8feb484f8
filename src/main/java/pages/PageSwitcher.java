package pages;

import android.content.Intent;

/**
 * A container screen that shows a page class in place, given the intent that would open it.
 */
public interface PageSwitcher {
    void switchPage(Class page, Intent intent);
}
