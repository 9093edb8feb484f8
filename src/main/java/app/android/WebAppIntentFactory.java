package app.android;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.options.OptionsUtils;

/**
 * Factory interface for creating intents for opening URLs in activities.
 */
public interface WebAppIntentFactory {
    /**
     * Reached through ServiceLocator.getAppOpener; comboStug is passed in as an int.
     */
    Intent createIntent(Context context, int comboStug, String rawUrl, String title, final String callingUrl,
                        final String navTitle);

    /**
     * Startup variant, chosen only by the ComboWebAppStartupMode value.
     */
    Intent createStartupIntent(Context context, OptionsUtils.ComboWebAppStartupMode comboWebAppStartupRecovery);
}
