package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Simple factory interface for creating intents from a context.
 */
public interface SimpleIntentFactory {
    
    /**
     * Creates an intent.
     * 
     * @param context Android context
     * @return Intent instance
     */
    Intent createIntent(Context context);
}
