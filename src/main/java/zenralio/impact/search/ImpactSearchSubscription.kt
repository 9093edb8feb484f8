/*
 * Holds the company and industry lists behind an impact search screen and fills them from the
 * network for whichever fragment is bound. Searches go through fetchLinks, which looks up the
 * impact search URL, and then startSsoRequest, which picks a request handler and sends it with
 * single sign-on. The two search callbacks post back to the UI thread and drop any reply whose
 * captured query no longer equals the current query, so only the latest search updates companies.
 * The pending and loaded flags decide whether a repeated call starts a new request or just replays
 * the cached list, and a null query means no text search is active.
 */
package zenralio.impact.search

import android.app.Activity
import android.content.Context
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.selectcontract.BaseQuoteListContainerFragment
import zenralio.app.TwsApp
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import control.AppConfig
import control.ControlManager
import control.OrderTicketBase
import control.Record
import app.contracts2.ConidEx
import contracts.IndustryListRequest
import app.contracts2.VolatilityQuery
import pb.LinkCallback
import pb.LinkInfo
import pb.LinkTypes
import messages.ApiError
import service.http.ServiceCallBase
import ssoserver.RestWebAppSsoParamsMgr
import utils.Logger
import utils.StringCallback
import strings.StringUtils
import org.json.JSONArray
import org.json.JSONObject

open class ImpactSearchSubscription(key: BaseSubscription.SubscriptionKey, private val loadIndustries: Boolean, private val source: String?) : BaseSubscription(key) {

    private val KEY_INDUSTRIES = "industries"
    private val KEY_ID = "id"
    private val KEY_NAME = "name"
    private val KEY_ICON = "icon"
    private val KEY_COMPANIES = "companies"
    private val KEY_CONID =  "conid"
    private val KEY_SYMBOL = "symbol"
    private val KEY_INDUSTRY = "industry"
    private val KEY_COMPANY_NAME = "company_name"
    private val KEY_ANALYST_RATING = "analyst_rating"
    private val KEY_NO_SETTINGS = "no_settings"

    /**
     * Null means no text search is active, and getCompanies and refreshPopularCompanies then show
     * history or popular companies instead of search results.
     */
    var query: String? = null
    /**
     * Set from the no_settings flag of the latest top companies reply and passed to the fragment
     * along with those results.
     */
    var noSettings = false

    // When set, the next searchTopCompanies call runs even for the same query
    private var pending = false
    // True while a search request is running
    private var loaded = true
    private val industries = ArrayList<IndustryAdapter.Industry>()
    /**
     * Shared by every search path: top searches clear and refill it, load-more requests append to
     * it, and history can replace it.
     */
    private val companies = ArrayList<Record>()
    /**
     * Opened once per subscription; getFilteredRecords commits and closes it after each read of
     * the history.
     */
    private val repository = ContractSearchHistory.Store.create(TwsApp.getInstance().applicationContext, source)

    /**
     * Returns the records for the saved history conids, in history order, leaving out any record
     * flagged as a placeholder.
     */
    fun getFilteredRecords(): List<Record> {
        val entries = repository.history
        repository.commit()
        repository.close()

        val records: MutableList<Record> = ArrayList()
        for (e in entries) {
            val r = AppConfig.getControlManager().getRecord(e.conid)
            if (!r.isPlaceholder) {
                records.add(r)
            }
        }
        return records
    }

    /**
     * With no query and a non-empty history, the history records replace the cached companies;
     * otherwise the list from the last search is returned unchanged.
     */
    fun getCompanies(): ArrayList<Record> {
        val filtered = getFilteredRecords()
        if (query == null && !filtered.isEmpty()) {
            companies.clear()
            companies.addAll(filtered)
        }
        return companies
    }

    /**
     * Loads more records for the current query, passing the current list size as the type
     * argument, so after 20 records the request gets 20. For a different query it only replays
     * companies, and only when no request is running.
     */
    fun fetchPopularCompanies(context: Context, query: String?, listener: ImpactQuotesPredefinedFragment.LoadMoreListener) {
        if (query == this.query) {
            loaded = true
            fetchLinks(context, companies.size, PopularCompaniesCallback(query, listener))
        } else if (!loaded) {
            listener.onRecordsLoaded(companies)
        }
    }

    /**
     * Cached companies are reused only when no query is active. Otherwise the list and the query
     * are reset and a contract search is sent, and its results are turned into records on the UI
     * thread.
     */
    fun refreshPopularCompanies() {
        if (query == null && !companies.isEmpty()) {
            fragment?.popularImpactCompaniesReceived(companies, query)
        } else {
            companies.clear()
            query = null
            val contractQuery: VolatilityQuery = VolatilityQuery.create()
            AppConfig.getControlManager().searchContracts(contractQuery, ContractsResponseHandler(object : ContractsResponseHandler.ProcessorListener {
                override fun onInstrumentsReceived(instruments: ArrayList<ContractRecord.ContractInfo>) {
                    BaseTwsPlatform.runOnUiThread {
                        companies.clear()
                        for (ins in instruments) {
                            // The underlying, description and key of each instrument are copied
                            // into the contract details of the record.
                            val record = AppConfig.getControlManager().getOrCreateRecord(ConidEx(ins.conid))
                            val details = record.getOrCreateContractDetails()
                            details.setUnderlying(ins.underlying)
                            details.setDescription(ins.description)
                            details.setKey(ins.key)
                            companies.add(record)
                        }
                        fragment?.popularImpactCompaniesReceived(companies, query)
                    }
                }

                override fun onError(error: String?) {
                    // Marks no request as running before the error reaches the fragment.
                    loaded = false
                    BaseTwsPlatform.runOnUiThread {
                        fragment?.popularImpactCompaniesError(query)
                    }
                }
            }))
        }
    }

    open fun attachActivity(activity: BaseActivity?) {

    }

    open fun detachActivity(activity: BaseActivity?) {

    }

    /**
     * Both bind calls cast to BaseActivity, so any other Activity type throws; subclasses receive
     * the activity through attachActivity and detachActivity.
     */
    public override fun bindActivity(activity: Activity?) {
        attachActivity(activity as BaseActivity?)
    }

    public override fun unbindActivity(activity: Activity?) {
        detachActivity(activity as BaseActivity?)
    }

    /**
     * Null when nothing is bound or when the bound fragment is not a
     * BaseQuoteListContainerFragment, and every result delivery through it is then skipped.
     */
    open val fragment: BaseQuoteListContainerFragment?
        get() {
            val fragment = super.getBoundFragment()
            return if (fragment is BaseQuoteListContainerFragment)
                fragment
            else
                null
        }

    /**
     * Replays cached state to a newly bound fragment: industries whenever any are loaded, and
     * popular companies only when there is no query and no history, because history is shown
     * through getCompanies instead.
     */
    override fun bindFragment(fragment: BaseActivityCallbacks) {
        super.bindFragment(fragment)
        val f = fragment as BaseQuoteListContainerFragment

        if (!industries.isEmpty()) {
            f.industriesReceived(industries, query)
        }
        if (query == null && getFilteredRecords().isEmpty() && !companies.isEmpty()) {
            f.popularImpactCompaniesReceived(companies, query)
        }
    }

    public override fun onSubscribe() {
        // A non-empty industries list or a false loadIndustries skips the request, so the list is
        // fetched at most once while it stays filled.
        if (industries.isEmpty() && loadIndustries) {
            AppConfig.getControlManager().fetchIndustryList(object : IndustryListRequest.Callback {
                override fun onError(error: String?) {
                    fragment?.industriesError()
                }

                override fun onSuccess(response: JSONObject?, error: ApiError?) {
                    val industryArray: JSONArray?  = response?.optJSONArray(KEY_INDUSTRIES)
                    if (industryArray != null) {
                        val count = industryArray.length()
                        for (i in 0 until count) {
                            val industry = industryArray.optJSONObject(i)
                            if (industry != null) {
                                industries.add(IndustryAdapter.Industry(industry.optString(KEY_ID), industry.optString(KEY_NAME), industry.optString(KEY_ICON)))
                            }
                        }
                    }
                    // Called even when the reply had no industries array, so the fragment gets an
                    // empty list rather than nothing.
                    fragment?.industriesReceived(industries, query)
                }
            })
        }
    }

    public override fun onUnsubscribe() {

    }

    /**
     * Starts a new search when the query changed or pending was set, resetting companies,
     * noSettings and both flags first. A second call with the same query and no pending flag
     * starts nothing; once the first reply has cleared loaded, that call replays the cached
     * companies and noSettings.
     */
    fun searchTopCompanies(context: Context, query: String?) {
        if (query != this.query || pending) {
            this.query = query
            companies.clear()
            noSettings = false
            pending = false
            loaded = true
            // Zero is passed as the type argument here, while fetchPopularCompanies passes the
            // current list size.
            fetchLinks(context, 0, TopCompaniesCallback(this.query))
        } else if (!loaded) {
            fragment?.topImpactCompaniesReceived(companies, noSettings)
        }
    }

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    /**
     * With companies emptied first, refreshPopularCompanies always takes its network branch.
     */
    fun clearResults() {
        companies.clear()
        refreshPopularCompanies()
    }

    /**
     * Appends rather than replaces, so callers that want a fresh list clear companies first. Each
     * conid is mapped to an existing or new record, and its symbol, industry, company name and
     * analyst rating are overwritten from the reply.
     */
    private fun parseCompanies(companyArray: JSONArray) {
        val count = companyArray.length()
        for (i in 0 until count) {
            val obj = companyArray.optJSONObject(i)
            if (obj != null) {
                val contract = AppConfig.getControlManager().getOrCreateRecord(ConidEx(obj.optInt(KEY_CONID), null))
                contract.setSymbol(obj.optString(KEY_SYMBOL))
                contract.setIndustry(obj.optString(KEY_INDUSTRY))
                contract.setCompanyName(obj.optString(KEY_COMPANY_NAME))
                contract.setAnalystRating(obj.optString(KEY_ANALYST_RATING))
                companies.add(contract)
            }
        }
    }

    /**
     * The request goes out whether the link lookup succeeds or fails. It uses the URL of the first
     * listed link when there is one, and null otherwise.
     */
    fun fetchLinks(context: Context, type: Int, callback: ImpactSearchSubscription.SearchCallback) {
        ControlManager.getInstance().requestLinks(LinkTypes.IMPACT_SEARCH, object : LinkCallback {
            override fun onLinks(links: MutableMap<*, *>) {
                var linkInfoList = links.get(LinkTypes.IMPACT_SEARCH.key) as List<LinkInfo?>?
                val url: String? = if (Logger.hasItems(linkInfoList))
                     linkInfoList!![0]?.getUrl() else null
                startSsoRequest(context, type, callback, url)
            }

            override fun onFailure(linkType: String?) {
                startSsoRequest(context, type, callback, null)
            }
        })
    }

    /**
     * The account id is null when no account is set, and it is passed to either handler as is.
     */
    private fun startSsoRequest(context: Context, type: Int, callback: ImpactSearchSubscription.SearchCallback, url: String?) {
        // The request type depends on whether the query contains the industry domain
        val handler: ServiceCallBase = if (StringUtils.notNull(callback.query).contains(
                        IndustryCodes.DOMAIN.value))
            IndustryCodes(AppConfig.getControlManager().account?.accountId, url, callback,
                    type)
        else
            OrderMessageDialog(
              AppConfig.getControlManager().account?.accountId, url, callback, type)

        RestWebAppSsoParamsMgr.requestWithSso(context, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
                handler)
    }

    /**
     * Used for load-more requests: results are appended to companies and handed to the listener,
     * never to the fragment.
     */
    internal inner class PopularCompaniesCallback(query: String?, private val listener: ImpactQuotesPredefinedFragment.LoadMoreListener) : ImpactSearchSubscription.SearchCallback(query) {
        public override fun onSuccess(o: Any?) {
            onDataReceived(o as String)
        }

        /**
         * As in onDataReceived, the listener is skipped if the query changed while the request
         * ran.
         */
        public override fun fail(reason: String) {
            loaded = false
            BaseTwsPlatform.runOnUiThread {
                if (this@ImpactSearchSubscription.query == query) {
                    listener.onRecordsLoaded(companies)
                }
            }
        }

        fun onDataReceived(data: String) {
            // Cleared on the calling thread before the UI post, so the flag is already false even
            // when the reply is then dropped as stale.
            loaded = false
            BaseTwsPlatform.runOnUiThread {
                if (this@ImpactSearchSubscription.query == query) {
                    val response = JSONObject(data)
                    val companyArray = response.optJSONArray(KEY_COMPANIES)
                    if (companyArray != null) {
                        parseCompanies(companyArray)
                    }
                    listener.onRecordsLoaded(companies)
                }
            }
        }
    }

    /**
     * Used for new searches: the reply replaces companies, updates noSettings and goes to the
     * bound fragment.
     */
    internal inner class TopCompaniesCallback(query: String?) : ImpactSearchSubscription.SearchCallback(query) {
        public override fun onSuccess(o: Any?) {
            onDataReceived(o as String)
        }

        public override fun fail(reason: String) {
            loaded = false
            BaseTwsPlatform.runOnUiThread {
                if (this@ImpactSearchSubscription.query == query) {
                    fragment?.topImpactCompaniesError()
                }
            }
        }

        fun onDataReceived(data: String) {
            loaded = false
            BaseTwsPlatform.runOnUiThread {
                if (this@ImpactSearchSubscription.query == query) {
                    // Cleared here as well as in searchTopCompanies, so a reply never mixes with
                    // records that a load-more for the same query added after the search began.
                    companies.clear()
                    val response = JSONObject(data)
                    noSettings = response.optBoolean(KEY_NO_SETTINGS)
                    val companyArray = response.optJSONArray(KEY_COMPANIES)
                    if (companyArray != null) {
                        parseCompanies(companyArray)
                    }
                    fragment?.topImpactCompaniesReceived(companies, noSettings)
                }
            }
        }
    }

    /**
     * Carries the query the request was made for. The callbacks compare it with the current query
     * to discard stale replies, and startSsoRequest reads it to pick the handler.
     */
    abstract class SearchCallback(val query: String?) : StringCallback<Any?>
}
