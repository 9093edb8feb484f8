package app.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Factory interface for creating intents from bundles.
 */
public interface BundleIntentFactory {
    /**
     * Two separate entry points, one for search bundles and one for order bundles.
     */
    Intent createIntent(final Context context, final Bundle searchBundle);

    Intent createBundleIntent(Context context, Bundle orderBundle);
}
