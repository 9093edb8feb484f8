package app.solvalix;

import app.settings.SettingsSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

public class SolvaLixSimpleSubscription extends SettingsSubscription {
    public SolvaLixSimpleSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // SolvaLixUrlLogic calls a method on the init data right away, so it must get a non-null
        // value here.
        return new SolvaLixUrlLogic(this, getInitDataOrDefault());
    }
}
