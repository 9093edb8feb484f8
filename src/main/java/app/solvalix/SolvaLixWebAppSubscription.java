/*
 * Account-bound web-app subscription that creates SolvaLix URL logic and filters incoming JSON
 * messages. If the screen was opened with the OPENED_FROM_CD flag and a message carries the same
 * conidEx as the activity's launch intent extra, the activity is finished. Every other message,
 * including null, goes to the superclass handler.
 */
package app.solvalix;

import android.app.Activity;

import account.Account;
import app.syridor.AccountImpactLens;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppOption;
import zenralio.shared.web.WebAppParams;
import zenralio.shared.web.WebOpenSource;

import org.json.JSONObject;

import strings.StringUtils;

public class SolvaLixWebAppSubscription extends AccountImpactLens {
    @Override
    public String loggerName() {
        return "SolvaLixWebAppSubscription";
    }

    public SolvaLixWebAppSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params, Account account) {
        super(key, params, account);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // The default init data is used when none is set, because SolvaLixUrlLogic calls a method
        // on it in its constructor.
        return new SolvaLixUrlLogic(this, getInitDataOrDefault());
    }

    @Override
    public void onJsonMessage(JSONObject json) {
        if (json != null) {
            String conidEx = json.optString("conidEx");
            WebAppParams webAppParams = this.getInitData();
            // Missing init data or a missing flag skips the close check and forwards the message.
            if (webAppParams != null && WebAppOption.containsFlag(WebOpenSource.OPENED_FROM_CD, webAppParams.getDisplayRules())) {
                Activity activity = this.activity();
                // Close the screen when the incoming contract is the one it was opened for
                if (activity != null && StringUtils.equals(conidEx, activity.getIntent().getStringExtra("zenralio.activity.conidExchange"))) {
                    activity.finish();
                }
                else {
                    super.onJsonMessage(json);
                }
            }
            else {
                super.onJsonMessage(json);
            }
        }
        else {
            super.onJsonMessage(json);
        }
    }
}
