/*
 * Opens the disclosure page as a REST web app: the init data get relative URL "disclosure" before
 * reaching the superclass, and ImpactLensWebApp builds the URL logic.
 */
package app.webapp.disclosure

import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import app.syridor.ImpactLensWebApp

class DisclosureWebAppFragment(key: BaseSubscription.SubscriptionKey, initData: WebAppParams) :
    RestWebAppSubscription(key, initData.setRelUrl("disclosure")) {

    override fun createUrlLogic(): RestWebAppUrlLogic = ImpactLensWebApp(this, initDataOrDefault)

    companion object
}
