/*
 * A lens subscription that stores an account at construction and, like ImpactLens, creates an
 * ImpactLensWebApp from its init data or a default for its URL logic.
 */
package app.syridor;

import account.Account;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.activity.melneno.restapiwebapp.lens.LensCustomActionWebApp;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

public class AccountImpactLens
  extends LensCustomActionWebApp
{

  public AccountImpactLens(BaseSubscription.SubscriptionKey key, WebAppParams params,
      Account account)
  {
    super(key, params);
    setAccount(account);
  }

  @Override
  public RestWebAppUrlLogic createUrlLogic()
  {
    return new ImpactLensWebApp(this, getInitDataOrDefault());
  }

}
