package subscriptions;

import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;

/**
 * Subscription of the balances web app: its page is the BALANCES link of the server, opened with
 * the params the screen was started with.
 */
public class BalancesSubscription extends RestWebAppSubscription {

    public BalancesSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitDataLogic(this, RestWebAppName.BALANCES, initData) {
            @Override
            public boolean isAccountDependent() {
                return true;
            }
        };
    }
}
