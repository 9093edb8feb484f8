package ssoserver

import java.io.Serializable

/**
 * A section of the web portal reached through SSO: the target page, the action the portal runs
 * there, whether a login is needed first, and the page parameters. The shared constants are the
 * sections the app opens by name.
 */
class AppSection @JvmOverloads constructor(
    val target: String?,
    val action: String?,
    val loginRequired: Boolean = true,
    params: Map<String, String>? = null
) : Serializable {

    val params: MutableMap<String, String> = LinkedHashMap(params ?: emptyMap())
    var details: String? = null

    fun getName(): String = target ?: ""

    /** The section's sign-in UI options. */
    val uiManager: AppSection get() = this

    /** A copy of the section whose sign-in page shows (or does not show) its progress dialog. */
    fun showProgressDialog(show: Boolean): AppSection = copy().also { it.params["progress"] = if (show) "1" else "0" }

    /** A section that needs no login can be opened in a read-only session too. */
    fun supportsReadOnly(): Boolean = !loginRequired

    fun copy(): AppSection = AppSection(target, action, loginRequired, params).also { it.details = details }

    /** Replaces the page parameters of this section. */
    fun withParams(pageParams: Map<String, String>?): AppSection {
        params.clear()
        if (pageParams != null) params.putAll(pageParams)
        return this
    }

    /** Adds parameters to those already set. */
    fun extraParams(extra: Map<String, String>?): AppSection {
        if (extra != null) params.putAll(extra)
        return this
    }

    override fun toString(): String = "AppSection[target=$target, action=$action, params=$params]"

    object SsoParams {
        @JvmStatic fun defaultTarget(): String = "PORTAL"
        @JvmStatic fun upgradeMarketData(): String = "UPGRADE_MARKET_DATA"
        @JvmStatic fun emailVerification(): String = "EMAIL_VERIFICATION"
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmField val SERVICE = AppSection("SERVICE", null)
        @JvmField val FEEDBACK = AppSection("FEEDBACK", null)
        @JvmField val PORTFOLIO = AppSection("PORTFOLIO", null)
        @JvmField val TRANSACTIONS = AppSection("TRANSACTIONS", null)
        @JvmField val SSO_SERVER = AppSection("SSO_SERVER", null)
        @JvmField val CRYPTO_PLUS = AppSection("CRYPTO_PLUS", null)
        @JvmField val IPO_SUBSCRIPTIONS = AppSection("IPO_SUBSCRIPTIONS", null)
        @JvmField val FORECAST_TRADER = AppSection("FORECAST_TRADER", null)

        @JvmStatic fun create(): AppSection = AppSection(SsoParams.defaultTarget(), null)

        @JvmStatic fun getDefaultSection(): AppSection = create()

        @JvmStatic fun forecastTrader(): AppSection = FORECAST_TRADER.copy()

        @JvmStatic fun isEmailVerification(section: AppSection?): Boolean =
            section != null && section.action == SsoParams.emailVerification()

        /** Parses "name=value" pairs separated by '&' into the map. */
        @JvmStatic fun putParameters(into: MutableMap<String, String>, encoded: String?) {
            if (encoded.isNullOrEmpty()) return
            for (pair in encoded.split('&')) {
                if (pair.isEmpty()) continue
                val eq = pair.indexOf('=')
                if (eq < 0) into[pair] = "" else into[pair.substring(0, eq)] = pair.substring(eq + 1)
            }
        }
    }
}
