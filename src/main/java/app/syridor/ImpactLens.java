/*
 * A settings subscription for the impact lens whose constructor points its params at the impact
 * lens settings URL and whose URL logic is an ImpactLensWebApp.
 */
package app.syridor;

import app.settings.SettingsSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.Lens;
import zenralio.shared.web.WebAppParams;

public class ImpactLens
  extends SettingsSubscription
{

  public ImpactLens(BaseSubscription.SubscriptionKey key, WebAppParams params)
  {
    // A null params reaches the superclass as null instead of being dereferenced.
    super(key, params == null ? null
        : params.setRelUrl(Lens.IMPACT.settingsRelativeURL()));
  }

  @Override
  public RestWebAppUrlLogic createUrlLogic()
  {
    return new ImpactLensWebApp(this, getInitDataOrDefault());
  }

}
