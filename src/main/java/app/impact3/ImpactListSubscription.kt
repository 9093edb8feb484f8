/*
 * Loads an impact list from the remote API and feeds it to ImpactListFragment. On subscribe it
 * fetches the list named by the fragment's relative URL argument and parses the JSON into an
 * ImpactListDataModel. Then, on the UI thread, it turns each instrument into a Record and pushes
 * the title and records to the fragment. model and records cache the result, so a fragment bound
 * later gets them at once; unsubscribing clears both, so the next subscribe fetches again.
 */
package app.impact3

import android.app.Activity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.impact.list.ImpactListFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.web.ImpactRemoteAPI
import app.contracts2.ConidEx
import control.AppConfig
import control.Record
import org.json.JSONObject
import utils.StringCallback

class ImpactListSubscription(key: BaseSubscription.SubscriptionKey): BaseSubscription(key) {

    val fragment: ImpactListFragment?
        get() = super.getFragment() as ImpactListFragment?

    private var model: ImpactListDataModel? = null
    /**
     * Null until the first successful load has been converted on the UI thread.
     */
    private var records: ArrayList<Record>? = null

    override fun bindActivity(activity: Activity) {
    }

    override fun unbindActivity(activity: Activity) {
    }

    override fun onSubscribe() {
        loadList()
    }

    override fun onUnsubscribe() {
        model = null
        records = null
    }

    override fun bindFragment(fragment: BaseActivityCallbacks) {
        super.bindFragment(fragment)
        // Replays cached data to a fragment bound after the load finished.
        records?.let {
            this.fragment?.companiesReceived(it)
        }
        model?.let {
            this.fragment?.updateTitle(it)
        }
    }

    private fun loadList(){
        // A loaded model means the list is already here, so a repeat subscribe does not fetch
        // again.
        if (model != null) {
            return
        }
        val fragment = fragment
        val activity = activity()
        // Both are needed, because the fragment carries the URL argument and the API call takes
        // the activity; if either is missing, nothing is fetched and no error reaches the
        // fragment.
        if (fragment == null) {
            logger().err(".loadList fragment is null")
            return
        }
        if (activity == null) {
            logger().err(".loadList activity is null")
            return
        }
        // A relative URL such as a/b/green yields the request key green; one with no slash is used
        // whole.
        val relativeUrl = fragment.requireArguments().getString("zenralio.impact.web.relativeurl")
        // The list is requested by the last path segment of its relative URL
        ImpactRemoteAPI.fetchPopularItem(activity, relativeUrl!!.split("/").last(), object: StringCallback<JSONObject> {
            override fun onResult(reason: String) {
                this@ImpactListSubscription.fragment?.companiesError()
            }

            override fun onSuccess(json: JSONObject?) {
                // getJSONArray, getInt and getString throw JSONException if a key is missing or
                // has the wrong type.
                val instruments = json!!.getJSONArray("instruments")
                val instrumentsList = ArrayList<ImpactListDataModel.Instrument>()
                for (index in 0 until instruments.length()) {
                    val instrumentRaw = instruments.getJSONObject(index)
                    val conid = instrumentRaw.getInt("conid")
                    val companyName = instrumentRaw.getString("company_name")
                    val symbol = instrumentRaw.getString("symbol")
                    instrumentsList.add(ImpactListDataModel.Instrument(
                        conid, companyName, symbol
                    ))
                }
                model = ImpactListDataModel(
                    json.getString("id"),
                    json.getString("name"),
                    json.getString("description"),
                    json.getString("source"),
                    json.getString("image"),
                    instruments = instrumentsList
                )
                BaseTwsPlatform.runOnUiThread {
                    records = ArrayList()
                    model?.let { model ->
                        this@ImpactListSubscription.fragment?.updateTitle(model)
                        for (item in model.instruments) {
                            // Each instrument becomes the Record for ConidEx(conid, "SMART"), with
                            // its symbol and company name set from the JSON.
                            records!!.add(AppConfig.instance().getRecord(ConidEx(item.conid, "SMART")).apply {
                                setSymbol(item.symbol)
                                setCompanyName(item.companyName)
                            })
                        }
                    }
                    this@ImpactListSubscription.fragment?.companiesReceived(records!!)
                }
            }
        })
    }

}
