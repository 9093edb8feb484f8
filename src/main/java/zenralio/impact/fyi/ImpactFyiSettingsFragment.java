/*
 * FYI settings fragment that plugs PushNotificationsFragmentLogic, built from the fragment's
 * bundle, into the base settings fragment as its controller, and disallows notifications on the
 * toolbar.
 */
package zenralio.impact.fyi;

import android.os.Bundle;

import app.fyi.PushNotificationsFragmentLogic;

import zenralio.activity.fyi.BaseFyiSettingsFragment;
import zenralio.shared.fyi.FyiSettingsController;

public final class ImpactFyiSettingsFragment extends BaseFyiSettingsFragment {
    @Override
    public String loggerName() {
        return "ImpactFyiSettingsFragment";
    }

    @Override
    public FyiSettingsController createLogic(Bundle bundle) {
        return new PushNotificationsFragmentLogic(this, bundle);
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        return false;
    }
}
