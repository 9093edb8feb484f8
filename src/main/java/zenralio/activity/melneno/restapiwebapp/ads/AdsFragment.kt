/*
 * Sets up the REST web-app fragment that hosts the ads manager web app. It turns on privacy-mode
 * support, hides the web view's scroll bars after the base view is created, keeps the fragment
 * instance across configuration changes and uses the section layout. It builds its processor from
 * a single user-name entry and reports its type as REST API with SSO.
 */
package zenralio.activity.melneno.restapiwebapp.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.AdsManagerWebApp
import zenralio.activity.melneno.WebDrivenSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import melneno.WebAppType

class AdsFragment: RestWebAppFragment<AdsManagerWebApp>() {

    override fun privacyModeSupport(): Boolean {
        return true
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return super.onCreateViewGuarded(inflater, container, savedInstanceState).also {
            // webView() may return null, and then the scroll bar settings are skipped.
            webView()?.apply {
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        }
    }

    override fun loggerName() = "AdsFragment"

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Asks the framework to keep this fragment instance across configuration changes instead
        // of re-creating it.
        setRetainInstance(true)
    }

    override fun getWebDrivenLayout() = R.layout.web_driven_layout_section
    override fun newSubscriptionInstance(
        subNameKey: BaseSubscription.SubscriptionKey,
        webAppParams: WebAppParams?
    ) : AdsManagerWebApp  =
        AdsManagerWebApp(subNameKey, webAppParams)

    override fun createWebDrivenWebAppProcessor() = RestWebAppProcessor.createProcessor(
        this,
        WebDrivenSubscription.getUserName().let { mapOf(it.first to it.second) }, null)

    override fun webappType() = WebAppType.RestApi_SSO

}
