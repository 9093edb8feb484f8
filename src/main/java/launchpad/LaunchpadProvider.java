package launchpad;

import android.app.Activity;

/**
 * Market data source of the trade launchpad (ServiceLocator.getMarketData).
 */
public interface LaunchpadProvider {
    /** Opens the trade launchpad over the given screen. */
    void open(Activity activity);
}
