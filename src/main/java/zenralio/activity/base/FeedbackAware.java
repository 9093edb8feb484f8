/*
 * Feedback is allowed whenever the global feature flag enables it, unless overridden.
 */
package zenralio.activity.base;

import control.FeatureFlags;

public interface FeedbackAware {

   default boolean allowFeedback() {
        return FeatureFlags.isFeedbackEnabled();
    }
}
