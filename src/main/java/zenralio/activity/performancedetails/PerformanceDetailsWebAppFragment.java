package zenralio.activity.performancedetails;

import android.os.Bundle;

import gardenor.PerformanceSubscription;
import melneno.WebAppType;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/** The performance details web app of a contract (inside the order ticket), on a PerformanceSubscription. */
public class PerformanceDetailsWebAppFragment extends RestWebAppFragment<PerformanceSubscription> {

    private static final String CONIDEX = "zenralio.performance.conidex";

    /** The page for the contract (conidEx); params: the web app's start params, or null for the defaults. */
    public static PerformanceDetailsWebAppFragment create(String conidEx, WebAppParams params) {
        PerformanceDetailsWebAppFragment fragment = new PerformanceDetailsWebAppFragment();
        Bundle args = new Bundle();
        args.putString(CONIDEX, conidEx);
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PerformanceSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        Bundle args = getArguments();
        return new PerformanceSubscription(subscriptionKey, webAppParams, args != null ? args.getString(CONIDEX, "") : "", false);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String loggerName() {
        return "PerformanceDetailsWebAppFragment";
    }
}
