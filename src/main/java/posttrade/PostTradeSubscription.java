/*
 * Opens a contract's post-trade web app. The subscription passes its key and params to the base
 * class and only chooses how the page URL is built: through an init-data URL logic for POST_TRADE.
 */
package posttrade;

import melneno.RestWebAppName;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/** The post-trade web app of a contract: the POST_TRADE page of its params (conid). */
public class PostTradeSubscription extends RestWebAppSubscription {

    public PostTradeSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    @Override
    public String loggerName() {
        return "PostTradeSubscription";
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // The empty braces make an anonymous subclass that adds nothing. initData is inherited and
        // passed as it stands.
        return new RestWebAppInitDataLogic(this, RestWebAppName.POST_TRADE, initData) {
        };
    }
}
