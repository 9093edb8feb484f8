package app.android;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.web.WebAppParams;

import ssoserver.AppSection;

/**
 * Web app intent factory interface.
 * 
 * Provides access to:
 * - Web/WebView activity intents
 * - SSO activity intents
 */
public interface WebIntentFactory {

    /**
     * Creates an intent to launch the WebView activity.
     *
     * @param context The context.
     * @param params The web app parameters.
     * @return Intent for the web view activity
     */
    Intent createWebIntent(Context context, WebAppParams params);

    /**
     * Creates an intent for an app section.
     *
     * @param context The context
     * @param section The app section
     * @return Intent for the SSO activity
     */
    Intent createSsoIntent(Context context, AppSection section);
}
