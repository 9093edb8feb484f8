package container;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The app's root container screen, which shows its pages as fragments and can switch the shown
 * page in place instead of starting a new activity.
 */
public interface RootContainer {

    /** Shows a page of the given fragment class with these arguments in place of the current one. */
    void switchPage(Class<? extends Fragment> page, Bundle args);
}
