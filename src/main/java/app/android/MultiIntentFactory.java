package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Interface for creating multiple types of intents.
 */
public interface MultiIntentFactory {
    /**
     * Four context-only intents, told apart only by which method is called.
     */
    Intent createFirstIntent(Context context);

    Intent createSecondIntent(Context context);

    Intent createThirdIntent(Context context);

    Intent createFourthIntent(Context context);
}
