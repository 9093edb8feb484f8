package zenralio.activity.contractdetails

import account.Account

import zenralio.activity.melneno.WebDrivenHost
import zenralio.shared.web.WebAppParams

/**
 * URL logic of a web section of the contract details screen (see BaseUrlLogic): the section's
 * page for its contract. The contract's id is the one the page's contract was resolved to (the
 * init data's conid override) or else the section's contract; the page may also get the source
 * that shows it, an embedded flag and the account (or what the section sends in its place when it
 * does not follow the account).
 */
open class ContractDetailsUrlLogic<T : WebDrivenHost>(initData: WebAppParams?, host: T) : BaseUrlLogic(initData, host) {

    private fun params(): WebAppParams? = initData ?: webAppParams

    /** The conid the page is opened for. */
    open fun conidForUrl(): Int? = params()?.conidOverride ?: defaultConid()

    /** The section's own contract. */
    fun defaultConid(): Int? = params()?.conid

    /** Who shows the page ("source" parameter), or null. */
    open fun source(): String? = null

    /** Whether the page is shown inside another screen ("embedded" parameter). */
    open fun isEmbedded(): Boolean = false

    /** The account as the page's "acctId" parameter. */
    open fun accountParam(account: Account?): String? = account?.id

    /** Whether the page does not follow the account (it gets accountParam(null)). */
    override fun ignoreAccount(): Boolean = false

    /** Whether the page is opened signed in. */
    open fun usesSsoParams(): Boolean = true

    /** The tag the page's request is logged under: its contract. */
    open val requestTag: Int?
        get() = conidForUrl()

    override fun isAuthRequired(): Boolean = usesSsoParams()

    override fun getConId(): Int? = conidForUrl()

    override fun getLoggingId(): Int? = requestTag

    override fun fillUrlParams(url: StringBuilder) {
        super.fillUrlParams(url)
        source()?.let { appendParam(url, "source", it) }
        if (isEmbedded()) {
            appendParam(url, "embedded", "1")
        }
        accountParam(if (ignoreAccount()) null else getAccount())?.let { appendParam(url, "acctId", it) }
    }
}
