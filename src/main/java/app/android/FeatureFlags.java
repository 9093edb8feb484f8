package app.android;

import android.content.Context;

/**
 * Interface for feature flags functionality.
 */
public interface FeatureFlags {
    /**
     * Returns the feature flag value.
     */
    int getFlagValue(String flagName, Context context);

    /**
     * Returns whether feature flags are enabled.
     */
    boolean isFlagEnabled(Context context);
}
