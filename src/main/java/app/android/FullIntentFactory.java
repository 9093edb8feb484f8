package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Interface for building intents with class, action, and optional data.
 * This abstraction allows launching activities without
 * coupling to specific activity classes.
 */
public interface FullIntentFactory {

    /**
     * Builds an intent with the specified class, action, and optional data.
     * 
     * @param context    the context to use for creating the intent
     * @param className  the class name to launch
     * @param flags      intent flags
     * @param action     the intent action
     * @param categories array of intent categories
     * @param dataType   the MIME type
     * @param scheme     the URI scheme
     * @param host       the URI host
     * @return Intent ready to be launched
     */
    Intent createIntent(Context context,
                        String className,
                        Integer flags,
                        String action,
                        String[] categories,
                        String dataType,
                        String scheme,
                        String host);
}
