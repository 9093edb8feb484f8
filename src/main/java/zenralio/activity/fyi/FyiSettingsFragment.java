/*
 * Concrete settings fragment: it builds the standard FyiSettingsController over itself and the
 * saved state, and names its logger.
 */
package zenralio.activity.fyi;

import android.os.Bundle;

import zenralio.shared.fyi.FyiSettingsController;

public final class FyiSettingsFragment extends BaseFyiSettingsFragment {
    @Override
    public FyiSettingsController createLogic(Bundle savedInstanceState) {
        return new FyiSettingsController(this, savedInstanceState);
    }

    @Override
    public String loggerName() {
        return "FyiSettingsFragment";
    }
}
