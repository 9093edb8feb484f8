/*
 * Shows the forecast markets web app as an SSO-signed REST web app (WebAppType.RestApi_SSO). Each
 * new subscription is a ForecastMarketsSubscription over the fragment's start params, and its URL
 * logic is a RestWebAppInitDataLogic bound to the FORECAST_MARKETS link and those params.
 */
package zenralio.activity.melneno.restapiwebapp.forecast

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import melneno.RestWebAppName
import melneno.WebAppType

/**
 * The forecast markets web app, opened with the params of ForecastMarketsWebAppActivity.createIntent.
 */
class ForecastMarketsWebAppFragment : RestWebAppFragment<ForecastMarketsWebAppFragment.ForecastMarketsSubscription>() {

    override fun webappType() = WebAppType.RestApi_SSO

    /**
     * The params go through as given, so a null stays null here rather than becoming an empty
     * WebAppParams.
     */
    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        params: WebAppParams?
    ) = ForecastMarketsSubscription(key, params)

    override fun loggerName(): String = "ForecastMarketsWebAppFragment"

    /** Loads the FORECAST_MARKETS link of the server at the relative page of the params. */
    class ForecastMarketsSubscription(key: BaseSubscription.SubscriptionKey, params: WebAppParams?) :
        RestWebAppSubscription(key, params) {

        /**
         * Each call builds a new logic object from the current initData, so params changed before
         * this call are the ones it uses.
         */
        override fun createUrlLogic(): RestWebAppUrlLogic =
            object : RestWebAppInitDataLogic(this, RestWebAppName.FORECAST_MARKETS, initData) {}
    }
}
