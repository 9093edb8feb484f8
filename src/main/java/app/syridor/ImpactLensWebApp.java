/*
 * A web app for the impact lens that reports itself as both a lens and state-aware, and marks its
 * params' all-accounts value as "unsupported".
 */
package app.syridor;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.lens.LensStateAwareWebApp;
import zenralio.shared.web.WebAppParams;
import melneno.RestWebAppName;
import melneno.WebDrivenEvent;

public class ImpactLensWebApp
  extends LensStateAwareWebApp
{

  public ImpactLensWebApp(WebDrivenHost host, WebAppParams params)
  {
    // params must be non-null, because it is dereferenced while the superclass constructor's
    // arguments are evaluated.
    super(host, RestWebAppName.IMPACT_LENS, true, params.setValueForAllAccounts("unsupported"));
  }

  @Override
  public boolean isLens()
  {
    return true;
  }

  @Override
  public boolean isStateAware()
  {
    return true;
  }

  // Always builds the start event as if the flag were set.
  @Override
  public WebDrivenEvent buildStartEvent(boolean paramBoolean)
  {
    return super.buildStartEvent(true);
  }

}
