/*
 * Supplies the REST web app fragment with a CarbonOffsetsWebApp subscription. The subscription is
 * bound to the account AppConfig reports when it is made. The fragment also declares the
 * RestApi_SSO web app type and a fixed logger name.
 */
package zenralio.activity.carbonoffsets;

import control.AppConfig;

import melneno.WebAppType;
import melneno.carbonoffsets.CarbonOffsetsWebApp;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * The carbon transactions page of the impact app's transaction history: the CARBON_OFFSETS web app
 * of the current account.
 */
public class ImpactCarbonTransactionHistoryFragment extends RestWebAppFragment<CarbonOffsetsWebApp> {

    @Override
    public CarbonOffsetsWebApp newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        return new CarbonOffsetsWebApp(subscriptionKey, webAppParams, AppConfig.instance().getAccount());
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String loggerName() {
        return "ImpactCarbonTransactionHistoryFragment";
    }
}
