package zenralio.shared.activity.config;

import androidx.preference.PreferenceFragmentCompat;

/** A settings screen whose preferences a controller reads and updates. */
public interface PreferenceProvider {

    PreferenceFragmentCompat getFragment();
}
