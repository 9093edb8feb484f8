/*
 * Shows the news language settings page through BaseNewsFragment. This fragment supplies only the
 * page's default title and a NewsLanguageSettingsSubscription built from the start params.
 */
package zenralio.activity.melneno.restapiwebapp.news2;

import app.news.NewsLanguageSettingsSubscription;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/** The news language page of the settings: the searchable news web app's languages page (NewsLanguageSettingsSubscription). */
public class NewsLanguageSettingsFragment extends BaseNewsFragment<NewsLanguageSettingsSubscription> {

    @Override
    public int defaultTitleId() {
        return R.string.settings_screen_news_language;
    }

    @Override
    public NewsLanguageSettingsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        // Null params become an empty WebAppParams, so the subscription never receives null.
        return new NewsLanguageSettingsSubscription(subscriptionKey, webAppParams != null ? webAppParams : new WebAppParams());
    }
}
