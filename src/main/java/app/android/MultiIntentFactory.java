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

    /** The Lens settings page opened for a first-time user (the main screen adds the first-time flag). */
    Intent build(Context context);

    /** The Impact Lens settings page (the same page build() opens). */
    default Intent getImpLensSettingStartIntent(Context context) {
        return build(context);
    }
}
