package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Factory interface for creating intents with string parameter
 */
public interface StringIntentFactory {
    /**
     * Builds an intent for the url; ServiceLocator exposes it as getStringIntents.
     */
    Intent createIntent(Context context, String url);
}
