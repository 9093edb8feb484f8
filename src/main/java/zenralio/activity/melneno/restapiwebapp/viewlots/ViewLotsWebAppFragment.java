/*
 * Hosts the open lots web app of one contract as an SSO-signed REST web app. Each new subscription
 * is a ViewLotsSubscription over the fragment's start params.
 */
package zenralio.activity.melneno.restapiwebapp.viewlots;

import app.lots.ViewLotsSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;

/** The open tax lots of one contract (OPEN_LOTS web app), from the start params' conid. */
public class ViewLotsWebAppFragment extends RestWebAppFragment<ViewLotsSubscription> {

    @Override
    public ViewLotsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        // A null params is replaced by an empty WebAppParams, so the subscription always gets an
        // object to read the conid from.
        return new ViewLotsSubscription(subscriptionKey, webAppParams != null ? webAppParams : new WebAppParams());
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String loggerName() {
        return "ViewLotsWebAppFragment";
    }
}
