package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intent factory with three string parameters
 */
public interface TripleArgIntentFactory {
    /**
     * Takes three currency strings; ServiceLocator exposes it as getTripleArgIntents.
     */
    Intent createIntent(Context context, String mainCurrency, String baseCurrency, String quoteCurrency);
}
