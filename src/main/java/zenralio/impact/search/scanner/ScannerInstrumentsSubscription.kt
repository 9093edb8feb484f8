/*
 * Keeps a scanner's instrument list, and optionally its filter options, in step with the service
 * and the attached fragment. onSubscribe sends an instruments request while no instruments are
 * held, and a filters request while the flag set by requestFilters is on; onUnsubscribe cancels
 * whichever request ids are stored. The callbacks parse the JSON, then post delivery through
 * BaseTwsPlatform.post, where applyResult stores instruments or a failure, clears the request id
 * and pushes both to the attached fragment. A fragment that attaches later gets the stored state
 * in onFragmentAttached.
 */
package zenralio.impact.search.scanner

import android.app.Activity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import app.bridge.SubscriptionManager
import zenralio.shared.app.BaseTwsPlatform
import control.AppConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rc.FiltersRequest
import rc.InstrumentsRequest

class ScannerInstrumentsSubscription(
  key: SubscriptionKey,
  m_scannerType: ScannerType
) : BaseSubscription(key) {
  /**
   * Type of scanner.
   */
  val scannerType: ScannerType = m_scannerType
  /**
   * Set in onSubscribe, cleared by applyResult on any result and by onUnsubscribe after
   * cancelling.
   */
  var instrumentsRequestId: String? = null
  /**
   * Cancelled and cleared only in onUnsubscribe; the filters callbacks leave it as is.
   */
  var filtersRequestId: String? = null
  /**
   * Null means no result yet, which makes onSubscribe request instruments again.
   */
  var instruments: Array<Instrument>? = null
  var failure: ScannerFailure? = null
  /**
   * Sent with each instruments request and compared by content in setSelectedInstrumentIds.
   */
  private var selectedInstrumentIds: Array<String>? = null
  /**
   * Set by requestFilters and reset by either filters outcome; while true, each onSubscribe sends
   * a filters request.
   */
  private var filtersRequested = false

  //Holds the reason an instruments request failed
  class ScannerFailure(val reason: String?)

  //Call back class to be notified of request results to subscribe instrument
  inner class InstrumentsCallback : InstrumentsRequest.InstrumentsListener {

    /**
     * Entries that fail to decode, such as one with no conid, are logged and skipped: a 5-entry
     * array with one bad entry yields 4 instruments, in their original order.
     */
    fun parseInstruments(array: JSONArray) = buildList {
      val length = array.length()
      for (i in 0 until length) {
        try {
          add(Instrument(array.getJSONObject(i)))
        } catch (e: JSONException) {
          logger().err(
            "parseInstruments(...)" +
                " - Parsing a Instrument instance is failed and dropped.", e
          )
        }
      }
    }.toTypedArray()

    /**
     * Subscribe instrument request successful
     * @param instrumentJsonArray JSONArray containing the instruments
     */
    override fun onSuccess(instrumentJsonArray: JSONArray) {
      val instruments = parseInstruments(instrumentJsonArray)
      // Delivery is posted instead of applied here, so the state change and fragment update run
      // where BaseTwsPlatform.post runs its tasks.
      BaseTwsPlatform.post { deliverInstrumentsTask(this@ScannerInstrumentsSubscription, instruments) }
    }

    /**
     * Subscribe instruments requests failed
     * @param s failure report
     */
    override fun onFailure(s: String?) {
      // Ends in applyResult(null, failure), so the fragment receives no instruments together with
      // the reason.
      BaseTwsPlatform.post { reportInstrumentsFailureTask(this@ScannerInstrumentsSubscription, s) }
    }
  }

  inner class FiltersCallback : FiltersRequest.FiltersListener {

    /**
     * Subscribe filters request failed
     * @param reason error received
     */
    override fun onFailure(reason: String?) {
      // Clearing the flag on failure stops later subscribes from asking again until requestFilters
      // is called.
      setFiltersRequested(this@ScannerInstrumentsSubscription, false)
      logger().err("FiltersProcessor.onFail: $reason")
    }

    private fun parseFilters(array: JSONArray) = buildList {
      val length = array.length()
      for (i in 0 until length) {
        try {
          add(ScannerFilterOptions.Filter(array.getJSONObject(i)))
        } catch (e: JSONException) {
          logger().err(
            "parseFilters(...)" +
                " - Parsing a Filter instance is failed and dropped.", e
          )
        }
      }
    }.toTypedArray()

    /**
     * Subscribe filters request successful
     * @param filterJsonArray JSONArray containing the filters
     */
    override fun onSuccess(filterJsonArray: JSONArray) {
      setFiltersRequested(this@ScannerInstrumentsSubscription, false)
      val filters = parseFilters(filterJsonArray)
      // Filters are not stored; if no callbacks are attached when the task runs, they are dropped.
      BaseTwsPlatform.post { deliverFiltersTask(this@ScannerInstrumentsSubscription, filters) }
    }
  }

  //Marks the filters to be requested on the next subscribe
  fun requestFilters() {
    filtersRequested = true
  }

  private fun reportInstrumentsFailureTask(
    subscription: ScannerInstrumentsSubscription,
    reason: String?
  ) {
    subscription.reportFailure(reason)
  }

  private fun reportFailure(reason: String?) {
    logger().err("onInstrumentsReceivedFailure(reason = $reason)")
    applyResult(null, ScannerFailure(reason))
  }

  /**
   * Every result path ends here; clearing the request id keeps onUnsubscribe from cancelling a
   * finished request, and with no callbacks attached the result waits for onFragmentAttached.
   */
  fun applyResult(instruments: Array<Instrument>?, failure: ScannerFailure?) {
    instrumentsRequestId = null
    this.instruments = instruments
    this.failure = failure
    attachedCallbacks?.let { pushInstrumentsToFragment(it) }
  }

  /**
   * The cast assumes the fragment is a ScannerInstrumentsFragment; any other type throws
   * ClassCastException.
   */
  private fun pushInstrumentsToFragment(fragmentProxy: BaseActivityCallbacks) {
    (fragmentProxy.fragment as ScannerInstrumentsFragment).setInstruments(instruments, failure)
  }

  override fun onActivityAttached(activity: Activity?) {
    onScannerActivityAttached(activity as ScannerInstrumentsActivity?)
  }

  override fun activityStarted(activity: Activity?) {
    onScannerActivityBound(activity as ScannerInstrumentsActivity?)
  }

  override fun onFragmentAttached(fragmentProxy: BaseActivityCallbacks) {
    super.onFragmentAttached(fragmentProxy)
    // Replays the stored instruments and failure, both possibly null, to a newly attached
    // fragment.
    pushInstrumentsToFragment(fragmentProxy)
  }

  override fun onBind(fragmentProxy: BaseActivityCallbacks) {
    super.onBind(fragmentProxy)
  }

  private fun deliverInstrumentsTask(
    subscription: ScannerInstrumentsSubscription,
    instruments: Array<Instrument>
  ) {
    subscription.applyInstruments(instruments)
  }

  fun applyInstruments(instruments: Array<Instrument>) {
    applyResult(instruments, null)
  }

  private fun deliverFiltersTask(
    subscription: ScannerInstrumentsSubscription,
    filters: Array<ScannerFilterOptions.Filter>
  ) {
    subscription.deliverFilters(filters)
  }

  private fun deliverFilters(filters: Array<ScannerFilterOptions.Filter>) {
    attachedCallbacks?.let {
      (it.fragment as ScannerInstrumentsFragment).onFiltersLoaded(filters)
    }
  }

  fun setSelectedInstrumentIds(y: Array<String>?) {
    // Resets on null input, on no current ids, or on differing content; with ["1","2"] held,
    // ["1","2"] changes nothing, while ["2","1"] resets because order counts.
    if (y == null || selectedInstrumentIds == null || !y.contentEquals(selectedInstrumentIds)) {
      selectedInstrumentIds = y
      instruments = null
      failure = null
      attachedCallbacks?.let { pushInstrumentsToFragment(it) }

      // Resubscribing keeps instruments null, so onSubscribe requests them again with the new ids.
      if (isBound) {
        resubscribe()
      }
    }
  }

  /**
   * Clearing instruments first means a following onSubscribe requests a fresh list instead of
   * keeping the old one.
   */
  override fun resubscribe() {
    instruments = null
    super.resubscribe()
  }

  override fun onSubscribe() {
    // A held list, even an empty one, suppresses the request; a failure leaves instruments null,
    // so the next subscribe retries.
    if (instruments == null) {
      instrumentsRequestId = AppConfig.getServices().subscribeInstruments(
        scannerType.m_instrumentsFixId,
        selectedInstrumentIds,
        InstrumentsCallback()
      )
    }

    if (filtersRequested) {
      filtersRequestId = AppConfig.getServices().subscribeFilters(
        scannerType.m_filtersFixId,
        FiltersCallback()
      )
    }
  }

  override fun onUnsubscribe() {
    instrumentsRequestId?.let {
      AppConfig.getServices().cancelRequest(it)
      instrumentsRequestId = null
    }

    filtersRequestId?.let {
      AppConfig.getServices().cancelRequest(it)
      filtersRequestId = null
    }
  }

  open fun onScannerActivityBound(activity: ScannerInstrumentsActivity?) {
  }

  open fun onScannerActivityAttached(activity: ScannerInstrumentsActivity?) {
  }

  //A single instrument decoded from JSON.
  class Instrument(jsonData: JSONObject) {
    /**
     * A missing or non-integer conid throws JSONException, which parseInstruments catches.
     */
    val conid: Int = jsonData.getInt("conid")

    companion object {

    }
  }

  companion object {
    /**
     * Used by both filters callbacks to clear the flag once a response arrives.
     */
    private fun setFiltersRequested(
      subscription: ScannerInstrumentsSubscription,
      filtersRequested: Boolean
    ) {
      subscription.filtersRequested = filtersRequested
    }
  }

  init {
    // Every instance registers itself with SubscriptionManager when constructed.
    SubscriptionManager.register(this)
  }
}
