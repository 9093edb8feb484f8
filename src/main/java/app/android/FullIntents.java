package app.android;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

/**
 * Builds the intent of the screen that opens a section's "more" page on its own: the web view
 * screen of the app's web intents (ServiceLocator.getSsoIntents) with the page, its contract and
 * its title. No intent (null) without a page or without that screen.
 */
public class FullIntents {
    private static final FullIntents INSTANCE = new FullIntents();

    public static FullIntents instance() {
        return INSTANCE;
    }

    public Intent createIntent(Context context, String relUrl, Integer conid, String symbol, String[] tradingKeys,
                               String title, String source, String extraParams) {
        WebIntentFactory web = ServiceLocator.getSsoIntents();
        if (StringUtils.isEmpty(relUrl) || web == null) {
            return null;
        }
        WebAppParams params = new WebAppParams().setRelUrl(relUrl).setConid(conid).setTitle(title).setFrom(source)
                .setExtraParamsFormatted(extraParams);
        return web.createWebIntent(context, params);
    }
}
