package app.android;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

/**
 * Builds the intent of the screen that opens a section's "more" page on its own: the web-app page
 * screen (ServiceLocator.activityClasses) with the page, its contract and its title. No intent
 * (null) without a page.
 */
public class FullIntents implements FullIntentFactory {
    private static final FullIntents INSTANCE = new FullIntents();

    public static FullIntents instance() {
        return INSTANCE;
    }

    @Override
    public Intent createIntent(Context context, String relUrl, Integer conid, String symbol, String[] tradingKeys,
                               String title, String source, String extraParams) {
        if (StringUtils.isEmpty(relUrl)) {
            return null;
        }
        WebAppParams params = new WebAppParams().setRelUrl(relUrl).setConid(conid).setTitle(title).setFrom(source)
                .setExtraParamsFormatted(extraParams);
        return new Intent(context, ServiceLocator.activityClasses().webAppActivity()).putExtra("zenralio.activity.webapp.url.data", params);
    }
}
