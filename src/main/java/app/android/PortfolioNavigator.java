package app.android;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.portfolio.PortfolioPageNames;

/**
 * Interface for portfolio page navigation.
 */
public interface PortfolioNavigator {

    /**
     * Creates an intent for a specific portfolio page.
     *
     * @param context Android context
     * @param pageName the page name
     * @return Intent for the specific page
     */
    Intent createPageIntent(Context context, PortfolioPageNames pageName);

    /**
     * Checks if a specific portfolio page is available.
     *
     * @param pageName the page name to check
     * @return true if the page is available
     */
    boolean isPageAvailable(PortfolioPageNames pageName);
}
