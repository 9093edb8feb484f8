package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Generic factory interface for creating intents.
 */
public interface IntentFactory {
    
    /**
     * Creates an intent with context as the only parameter.
     * 
     * @param context Android context
     * @return Intent instance
     */
    Intent createIntent(Context context);
}
