package app.android;

import android.app.Activity;
import android.content.Intent;

import zenralio.shared.activity.base.CollapseCallback;

import utils.ObjectFilter;

/**
 * Interface for launching activities without importing them.
 */
public interface ActivityOpener {

    /**
     * Launches the activity with a filter.
     *
     * @param activity the activity
     * @param predicate the filter
     * @param callback the collapse callback
     */
    void openWithCallback(Activity activity,
                          ObjectFilter predicate,
                          CollapseCallback callback);

    /**
     * Launches the given activity class.
     *
     * @param activity the activity
     * @param predicate the activity class to launch
     * @param callback the collapse callback
     */
    void openClassWithCallback(Activity activity,
                               Class predicate,
                               CollapseCallback callback);

    /** The intent of the portfolio web app (tax lots) for one contract. */
    Intent buildIntent(Activity activity, int conid, String symbol, String companyName, String comboSecId, String comboSecType);

    /** The intent of the portfolio web app (tax lots) in a startup mode (e.g. single selection). */
    Intent buildIntent(Activity activity, zenralio.shared.options.OptionsUtils.ComboWebAppStartupMode mode);
}
