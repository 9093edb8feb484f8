package zenralio.shared.activity.base;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {

    /** Gets the Fragment object hold in the calling class. */
    public Fragment getFragment();
}
