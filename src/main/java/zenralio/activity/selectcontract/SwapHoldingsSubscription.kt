/*
 * Fetches the account's swap holdings, keeps only the stock-type contracts as Records, caches the
 * list, and hands it to the bound SwapHoldingsActivity. Subscribing starts loadCompanies; a
 * request goes out only while the cache is null, and each response is handled on the UI thread.
 * Binding an activity while a list is cached delivers it at once, and unsubscribing drops the
 * cache so that the next subscribe fetches again.
 */
package zenralio.activity.selectcontract

import android.app.Activity
import messages.ApiError
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import app.contracts2.ConidEx
import app.contracts2.OrderCallbackAdapter
import app.contracts2.SecurityType
import control.AppConfig
import control.Record
import org.json.JSONArray
import org.json.JSONObject

class SwapHoldingsSubscription(key: BaseSubscription.SubscriptionKey) : ActivityBaseHolder(key)
{
    override fun bindActivity(ahost: Activity?)
    {
        // Binding an activity of any other type makes this cast throw a ClassCastException.
        this.bindSwapHoldingsActivity(ahost as SwapHoldingsActivity?)
    }

    override fun onSubscribe()
    {
        this.loadCompanies()
    }

    override fun onUnsubscribe()
    {
        // A null cache makes the next loadCompanies send a new request.
        this.m_topCompanies = null
    }

    // Requests the holdings once; later calls hand the cached list to the activity.
    fun loadCompanies()
    {
        // Only a null cache triggers a request, and the cache is set only when a response arrives,
        // so calls made while a request is in flight each send one more request.
        if (this.m_topCompanies == null)
        {
            AppConfig.instance().requestSwapHoldings(object : OrderCallbackAdapter.Callback
            {
                override fun onText(response: String?)
                {
                    // Results touch the activity's views, so they are posted to the UI thread.
                    BaseTwsPlatform.runOnUiThread(
                        Runnable
                        {
                            val activity = this@SwapHoldingsSubscription.activity() as SwapHoldingsActivity?
                            activity?.companiesError()
                            val topCos = m_topCompanies
                            // clear() empties the list but leaves it non-null, so later calls
                            // deliver an empty list without requesting again.
                            topCos?.clear()
                        })
                }

                override fun onJsonResult(response: JSONObject?, error: ApiError?)
                {
                    BaseTwsPlatform.runOnUiThread(
                        Runnable
                        {
                            // A failed request reports the error and leaves the list uncached.
                            if (error != null && response == null) {
                                val errActivity = this@SwapHoldingsSubscription.activity() as SwapHoldingsActivity?
                                errActivity?.companiesError()
                                return@Runnable
                            }
                            // A new list is made for every other JSON result. A response without
                            // contracts still yields an empty list, which shows the empty state
                            // and blocks further requests.
                            m_topCompanies = java.util.ArrayList<Record>()
                            // A null response, or one without the key, gives a null array and so
                            // an empty list.
                            val contracts: JSONArray? = response?.optJSONArray(m_contractsKey)
                            if (contracts != null) {
                                var length: Int = contracts.length()
                                var i = 0
                                while (i < length) {
                                    val jsonCompany: JSONObject? = contracts.optJSONObject(i)
                                    if (jsonCompany != null) {
                                        // Non-object entries and entries whose secType is not a
                                        // stock type are skipped; for example, three objects with
                                        // one non-stock entry yield two records.
                                        val secType = SecurityType.fromCode(jsonCompany.optString(m_secTypeKey))
                                        if (secType.isStockType) {
                                            val conidEx = ConidEx(jsonCompany.optString(m_conidExKey))
                                            // The Record comes from AppConfig for the conidEx, and
                                            // its symbol and description are overwritten from the
                                            // JSON; a missing key gives an empty string through
                                            // optString.
                                            val quoteItem: Record = AppConfig.instance().getRecord(conidEx)
                                            quoteItem.setSymbol(jsonCompany.optString(m_symbolKey))
                                            quoteItem.setDescription(jsonCompany.optString(m_descriptionKey))
                                            m_topCompanies!!.add(quoteItem)
                                        }
                                    }
                                    ++i
                                }
                            }

                            // With no activity bound the list is still cached and is delivered on
                            // the next bind.
                            val abases = this@SwapHoldingsSubscription.activity() as SwapHoldingsActivity?
                            abases?.companiesReceived(m_topCompanies!!)
                        })
                }
            })
        }
        else
        {
            // The cached path answers synchronously without a request.
            val ab = this.activity() as SwapHoldingsActivity?
            ab?.companiesReceived(this.m_topCompanies!!)
        }
    }

    fun bindSwapHoldingsActivity(ab: SwapHoldingsActivity?)
    {
        // super binds first so that activity() returns the new activity before any list is handed
        // over.
        super.bindActivity(ab)
        if (m_topCompanies != null && ab != null)
        {
            ab.companiesReceived(m_topCompanies!!)
        }
    }

    /**
     * These are the JSON keys read from the swap-holdings response.
     */
    private val m_contractsKey = "contracts"
    private val m_conidExKey = "conidEx"
    private val m_symbolKey = "symbol"
    private val m_descriptionKey = "description"
    private val m_secTypeKey = "secType"

    private var m_topCompanies: java.util.ArrayList<Record>? = null
}
