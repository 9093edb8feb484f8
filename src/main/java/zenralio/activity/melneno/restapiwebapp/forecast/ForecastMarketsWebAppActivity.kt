/*
 * Launches the forecast markets web app with a transparent flag. The page settings travel in one
 * WebAppParams extra, and createFragment forwards it, with the other extras, as the fragment's
 * arguments.
 */
package zenralio.activity.melneno.restapiwebapp.forecast

import android.content.Context
import android.content.Intent

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.app.R
import zenralio.shared.web.WebAppParams

import app.resources.AndroidResources

import strings.StringUtils

class ForecastMarketsWebAppActivity:
    RestWebAppActivity<ForecastMarketsWebAppFragment>() {

    override fun createFragment() = ForecastMarketsWebAppFragment().apply {
        arguments = intent.extras
    }

    override fun loggerName(): String = "ForecastMarketsWebAppActivity"

    companion object {
        private const val URL_TAIL = "mobile-markets"

        @JvmStatic
        fun createIntent(context: Context, relUrl: String?, extraParams: String?) =
            Intent(context, ForecastMarketsWebAppActivity::class.java).also { i ->
                val params = WebAppParams().apply {
                    // When StringUtils.isNotEmpty rejects relUrl, the page falls back to the
                    // mobile-markets tail.
                    setRelUrl(if(StringUtils.isNotEmpty(relUrl)) relUrl else URL_TAIL)
                    // Unlike the URL, extra params are passed on without any check, even when
                    // null.
                    setExtraParamsFormatted(extraParams)
                    setTitle(AndroidResources.getString(R.string.FORECAST_CONTRACTS_TITLE))
                }

                i.putExtra("zenralio.activity.webapp.url.data", params)
                i.putExtra("zenralio.activity.transparent", true)
            }
    }
}
