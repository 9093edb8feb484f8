package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intent Builder Interface
 * 
 * Creates intents for activities without requiring direct
 * dependencies on Activity classes.
 */
public interface IntentBuilder {

    /**
     * Creates an intent with no screen name and no extra value.
     * 
     * @param context Android context
     * @return Intent from {@code buildIntent(context, null, null)}
     */
    default Intent createIntent(Context context) {
        return buildIntent(context, null, null);
    }

    /**
     * screenName and extra may be null; the default createIntent passes null for both.
     */
    Intent buildIntent(Context context, String screenName, String extra);

}
