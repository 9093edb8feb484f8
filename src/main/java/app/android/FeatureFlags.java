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

    /** The colour of a status text: green when positive, red when negative, else the neutral colour. */
    default int getTextColor(String text, Context context) {
        return zenralio.shared.util.BaseUIUtil.getSignColor(text, context);
    }
}
