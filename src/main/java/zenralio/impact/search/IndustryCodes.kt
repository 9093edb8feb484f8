package zenralio.impact.search

import app.remote.RequestExecutorHub
import app.sso.HttpRequestExecutorProvider
import service.http.ServiceCallBase
import service.http.ServiceProxy
import ssoserver.RestWebAppSsoParamsMgr

/**
 * The impact search's request for the top companies of an industry (its code starts with
 * DOMAIN), signed in with SSO: GET url?query=code&offset=n&account=id, answered with JSON
 * {"companies": [{conid, symbol, industry, company_name, analyst_rating}], "no_settings"}, which
 * goes to the callback. Without a url from the links service the web app host's
 * /impact/search is asked.
 */
open class IndustryCodes(
    accountId: String?,
    url: String?,
    callback: ImpactSearchSubscription.SearchCallback,
    offset: Int
) : ServiceCallBase(
    "ImpactSearch",
    searchUrl(url, callback.query, offset, accountId),
    null,
    null,
    ServiceProxy(callback),
    HttpRequestExecutorProvider.RequestType.DEFAULT
) {
    override val serviceTag: String get() = "IndustryCodes"

    /** The prefixes of the codes the search sends: an industry, or the companies similar to a contract. */
    enum class Prefix(val value: String) {
        DOMAIN("industry:"),
        FUND_FAMILY("similar:")
    }

    companion object {
        @JvmField
        val DOMAIN = Prefix.DOMAIN

        @JvmStatic
        fun getFundFamilyCodePrefix(): String = Prefix.FUND_FAMILY.value

        /** The code of the companies similar to the contract. */
        @JvmStatic
        fun getFundFamilyCode(conid: Int): String = getFundFamilyCodePrefix() + conid

        private fun searchUrl(url: String?, query: String?, offset: Int, accountId: String?): String {
            val base = url ?: (System.getProperty(RestWebAppSsoParamsMgr.BASE_URL_PROPERTY, "") + "/impact/search")
            val params = LinkedHashMap<String, String>()
            params["query"] = query ?: ""
            params["offset"] = offset.toString()
            if (accountId != null) {
                params["account"] = accountId
            }
            return RequestExecutorHub.withQuery(base, params)
        }
    }
}
