/*
 * Fragment for a lens settings page. It chooses the subscription type from the current lens and
 * offers a factory that attaches the given bundle as its arguments.
 */
package zenralio.activity.melneno.restapiwebapp.lens.settings;

import app.solvalix.SolvaLixSimpleSubscription;
import app.syridor.ImpactLens;

import android.os.Bundle;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.Lens;
import zenralio.shared.web.WebAppParams;

import app.settings.SettingsSubscription;

public class LensSettingsWebAppFragment extends BaseLensSettingsWebAppFragment<SettingsSubscription> {

    @Override
    public SettingsSubscription
    newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        // The lens comes from the base fragment's lookup of the code name in the init data.
        Lens lens = getCurrentLens();
        // Only FIN gets SolvaLixSimpleSubscription. Every other lens goes to ImpactLens, including
        // a code name that resolves to no lens.
        return  lens == Lens.FIN ? new SolvaLixSimpleSubscription(key, params) : new ImpactLens(key, params);
    }

    /**
     * The bundle passed here is normally the activity's intent extras, which carry the
     * WebAppParams the lens lookup relies on.
     */
    public static LensSettingsWebAppFragment getInstance(Bundle args) {
        LensSettingsWebAppFragment f = new LensSettingsWebAppFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public String loggerName() {
        // A fixed string, so logs keep the same tag whatever the class is called.
        return "LensSettingsWebAppFragment";
    }
}
