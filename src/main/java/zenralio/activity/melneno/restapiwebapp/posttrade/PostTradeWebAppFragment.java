/*
 * REST web-app fragment for post-trade data, shown in the section layout. createBundle builds its
 * arguments from a ConidEx, and the subscription is built from the key and those params.
 */
package zenralio.activity.melneno.restapiwebapp.posttrade;

import android.os.Bundle;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import app.contracts2.ConidEx;

import posttrade.PostTradeSubscription;

import melneno.WebAppType;

public class PostTradeWebAppFragment extends RestWebAppFragment<PostTradeSubscription> {


    /**
     * Stores both the numeric conid and the ConidEx string form in one WebAppParams, under the web
     * app URL data key.
     */
    public static Bundle createBundle(ConidEx conidEx) {
        Bundle args = new Bundle();
        WebAppParams params = new WebAppParams();
        params.setConid(conidEx.conid());
        params.setConidExStr(conidEx.toString());
        args.putParcelable("zenralio.activity.webapp.url.data", params);
        return args;
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_section;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi;
    }

    @Override
    public String loggerName() {
        return "PostTradeWebAppFragment";
    }

    @Override
    public PostTradeSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        return new PostTradeSubscription(key, params);
    }
}
