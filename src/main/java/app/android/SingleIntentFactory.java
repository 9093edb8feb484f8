package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intent factory with context as the only parameter
 */
public interface SingleIntentFactory {
    /**
     * Builds an intent from the context alone; ServiceLocator exposes it as getSessionIntents.
     */
    Intent createIntent(Context context);
}
