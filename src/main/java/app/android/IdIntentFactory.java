package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intent factory with an integer ID
 */
public interface IdIntentFactory {
    /**
     * The id selects the intent; ServiceLocator.getResultNavigator returns this type.
     */
    Intent createIntent(Context context, int id);
}
