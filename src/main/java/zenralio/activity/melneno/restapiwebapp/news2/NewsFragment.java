package zenralio.activity.melneno.restapiwebapp.news2;

import app.news2.NewsSubscription;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * The news page (searchable news web app): the NEWS tab of the main screen and the body of
 * {@link NewsActivity}.
 */
public class NewsFragment extends BaseNewsFragment<NewsSubscription> {

    @Override
    public int defaultTitleId() {
        return R.string.NEWS;
    }

    @Override
    public NewsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        return new NewsSubscription(subscriptionKey, webAppParams != null ? webAppParams : new WebAppParams());
    }

    @Override
    public boolean isNavigationRoot() {
        return !(getActivity() instanceof NewsActivity) || ((NewsActivity) getActivity()).isNavigationRoot();
    }
}
