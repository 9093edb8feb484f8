/*
 * Serves as the base for contract-details sections that show a REST web app page, tying the page's
 * subscription to the section's record and, when enabled, to its market data. onAttach builds the
 * section logic from the fragment arguments, and key creation, subscription creation and view
 * binding all read it, so they must run after attach. newSubscriptionInstance hands the
 * descriptor, the record and the underlyingMode result to the subclass's
 * createSubscriptionInstance. The nested WebappSubscription registers with the screen's
 * subscription manager and drives a ReadyStateMarker binder through attach, stop, remove and
 * detach. Column flags per security type are merged into one static map.
 */
package zenralio.activity.contractdetails4.section

import android.content.Context
import android.os.Bundle
import android.view.View

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.contractdetails4.RecordFragmentBinder
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.MobileTool
import zenralio.shared.web.WebAppParams

import app.contracts2.ConidEx
import app.contracts2.SecurityType

import control.AppConfig
import control.MktDataChangesSet
import control.Record

import marketdata.Column
import marketdata.IntFlags

import java.util.concurrent.ConcurrentHashMap

import strings.StringUtils

import melneno.WebAppType

abstract class ContractDetails4BaseWebappFragment<SubsT : ContractDetails4BaseWebappFragment.WebappSubscription> :
    RestWebAppFragment<SubsT>(), ContractDetails4Fragment {
    private var fragLogic: ContractDetails4SectionFragLogic? = null

    override fun createSubscriptionKeyImpl(
        className: String,
        parentKey: BaseSubscription.SubscriptionKey?,
        tabKey: Int
    ): BaseSubscription.SubscriptionKey {
        // The section key is appended, so sections of one class with different section keys get
        // different subscription keys; for example, class X with section key Y gives X_Y. This
        // calls fragmentLogic, so it throws if it runs before onAttach.
        var key = className + "_" + fragmentLogic().sectionKey()
        return super.createSubscriptionKeyImpl(key, parentKey, tabKey)
    }

    override fun getWebDrivenLayout(): Int {
        return R.layout.web_driven_layout_webview_in_nestedscrollview
    }

    /**
     * Throws IllegalStateException until onAttach has assigned the logic. Callers rely on it for a
     * non-null value.
     */
    fun fragmentLogic(): ContractDetails4SectionFragLogic {
        val result = fragLogic
        if (result == null) {
            throw IllegalStateException("Fragment logic was not initialized")
        } else {
            return result
        }
    }

    override fun onAttach(context: Context) {
        // Assigned before super.onAttach, so code reached from the parent's attach can already
        // call fragmentLogic.
        fragLogic = ContractDetails4SectionFragLogic(getArguments(), this)
        super.onAttach(context)
    }

    override fun createWebDrivenWebAppProcessor(): RestWebAppProcessor {
        return RestWebAppProcessor(this)
    }

    abstract fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        descriptor: ContractDetails4SectionDescriptor,
        record: Record,
        mktDataEnabled: Boolean
    ): SubsT

    /**
     * Final, so every section derives the market data mode the same way: a listed type or BAG
     * gives mktDataEnabled true, and any other type gives false.
     */
    final override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?): SubsT {
        val fragLogic = fragmentLogic()
        val record = fragLogic.record()
        val secType = record.secTypeObj()
        return createSubscriptionInstance(
            key, fragLogic, fragLogic.sectionDescriptor(), record, underlyingMode(secType)
        )
    }

    override fun onBackPressed(): Boolean {
        // do nothing
        return false
    }

    override fun webappType(): WebAppType {
        return WebAppType.RestApi_SSO_JSI
    }

    override fun supportsAccountChange(): Boolean {
        return false
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val section = fragmentLogic()
        section.bindView(view)
    }

    override fun isWebViewVScrollVisible(): Boolean {
        return false
    }

    override fun isWebViewHScrollVisible(): Boolean {
        return false
    }

    override fun subscriptionManager(): ContractDetailsSubscriptionManager? {
        val activity = getActivity()
        // A null activity also passes this check, and the cast then yields null. An activity of
        // any other type returns null as well.
        if (activity == null || activity is ContractDetailsSubscriptionManager) {
            return activity as ContractDetailsSubscriptionManager?
        }
        return null
    }

    // market data is tracked for listed security types and for BAG
    open fun underlyingMode(secType: SecurityType): Boolean {
        return secType.isListed || secType == SecurityType.BAG
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        val subscription = getOrCreateSubscription()
        // On a fresh create with no saved state, a subscription still marked ready from earlier is
        // reset so the page waits for data again. After a state restore, the flag is kept.
        if (savedInstanceState == null && subscription.isDataReady()) {
            subscription.setDataReady(false)
        }
    }

    /**
     * Passes the descriptor's data holder for this record up to the REST web app subscription. The
     * fields below are filled in init from the section logic.
     */
    abstract class WebappSubscription(
        key: BaseSubscription.SubscriptionKey,
        val sectionDescriptor: ContractDetails4SectionDescriptor,
        val record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        val mktDataEnabled: Boolean
    ) : RestWebAppSubscription(key, sectionDescriptor.restWebAppDataHolder(record)) {
        val contractDetails: ContractDetailsData
        private val conidExchange: String?
        private val marketDataHandler: RecordFragmentBinder?

        // marks the subscription as ready once market data for the record arrives
        inner class ReadyStateMarker(
            record: Record,
            flags: IntFlags
        ) :
            RecordFragmentBinder(record, flags, null) {
            override fun updateFragment(
                f: ContractDetails4Fragment,
                record: Record,
                changes: MktDataChangesSet?
            ) {
                // Ready is set once, on the first update after it was cleared, and only when
                // market data is enabled.
                if (this@WebappSubscription.mktDataEnabled && !this@WebappSubscription.isDataReady()) {
                    this@WebappSubscription.setDataReady(true)
                }

                // Forwarding updates to the fragment stays off unless a subclass overrides
                // isUpdateEnabled.
                if (this@WebappSubscription.isUpdateEnabled()) {
                    super.updateFragment(f, record, changes)
                }
            }
        }

        init {
            // Registration runs before contractDetails and marketDataHandler are assigned. A
            // missing manager is only logged, and construction still completes.
            val manager = fragLogic.subscriptionManager()
            if (manager != null) {
                manager.registerSubscription(this, fragLogic.registrationKey())
            } else {
                logger().err(".constructor can't register subscription. CD subscription manager was not found")
            }

            contractDetails = fragLogic.contractDetailsData()
            conidExchange = fragLogic.conidExchange()
            // Assigned last because createMarketDataHandler reads contractDetails. That method is
            // open, so an override also runs during construction.
            marketDataHandler = createMarketDataHandler()
        }

        open fun isUpdateEnabled(): Boolean {
            return false
        }

        /** Adds what the section knows of how its contract was opened to the screen's data; nothing by default. */
        open fun populateDataBuilder(cdDataBuilder: contractdata.ContractDetailsData.Builder) {
        }

        @Volatile
        private var pageLoaded = false

        /** Marks the section's page as loaded for its contract (later contract updates leave the page as it is). */
        fun setPageLoaded(loaded: Boolean) {
            pageLoaded = loaded
        }

        override fun isPageLoaded(): Boolean {
            // True when either this flag or the parent's own check reports the page as loaded.
            return pageLoaded || super.isPageLoaded()
        }

        /** The provider of a mobile tool a section's page opens in a tab; sections offer none by default. */
        open fun createTabSubscription(defs: MutableList<*>?, id: String?): MobileTool.Provider? {
            return null
        }

        /**
         * Actions every section's page may send, handled before the section's own: "refresh" loads
         * the page again. Returns whether the action was handled.
         */
        fun handleCommonAction(action: String?): Boolean {
            // The constant comes first, so a null action returns false.
            if (ACTION_REFRESH == action) {
                refreshWebApp()
                return true
            }
            return false
        }

        open fun createMarketDataHandler(): RecordFragmentBinder? {
            if (!mktDataEnabled) {
                return null // No data handler needed
            }
            // The record is watched with the columns the descriptor picks for these contract
            // details.
            return ReadyStateMarker(
                record,
                sectionDescriptor.sectionMktDataFlags(contractDetails)
            )
        }

        override fun recordForConid(conidExStr: String): Record {
            // Each conid string is resolved against the exchange taken from the section logic when
            // this subscription was built.
            return AppConfig.instance().getRecord(ConidEx(conidExStr), conidExchange)
        }

        override fun storeFlags(record: Record, flagsHolder: IntFlags) {
            val secType = record.secTypeObj()
            // Flags are kept per security type in a map shared by all subscriptions. The first
            // record of a type stores a copy, and later ones merge into it. For example, a STOCK
            // record merges into the default flags put there at class load.
            val flagsCandidate = flagsByType.get(secType)
            if (flagsCandidate == null) {
                flagsByType.put(secType, IntFlags(flagsHolder))
            } else {
                flagsCandidate.merge(flagsHolder)
            }
        }

        override fun onFragmentAttached(fragment: BaseActivityCallbacks) {
            super.onFragmentAttached(fragment)
            // The fragment is attached to the binder before subscribing, so the first update has a
            // fragment to reach.
            if (marketDataHandler != null) {
                marketDataHandler.attachFragment(fragment as ContractDetails4Fragment)
            }
            if (marketDataHandler != null) {
                marketDataHandler.subscribe()
            }
        }

        override fun onFragmentStopped() {
            // Stopping and removing both unsubscribe before the parent's handling. Detaching then
            // drops the binder's fragment.
            if (marketDataHandler != null) {
                marketDataHandler.unsubscribe()
            }
            super.onFragmentStopped()
        }

        override fun onFragmentRemoved(fragment: BaseActivityCallbacks?) {
            if (marketDataHandler != null) {
                marketDataHandler.unsubscribe()
            }
            super.onFragmentRemoved(fragment)
        }

        override fun onFragmentDetached(fragment: BaseActivityCallbacks) {
            if (marketDataHandler != null) {
                marketDataHandler.detachFragment()
            }
            super.onFragmentDetached(fragment)
        }

        override fun isBlockedByRecord(): Boolean {
            // With market data on, a record that already has a price string does not block the
            // page; otherwise the parent decides.
            if (mktDataEnabled && StringUtils.isNotEmpty(record.getPriceStringOrDefault())) {
                return false
            }
            return super.isBlockedByRecord()
        }

        companion object {
            const val ACTION_REFRESH = "refresh"
            /**
             * Stored for STOCK at class load, so merges of stock flags change this same object.
             */
            private val defaultFlags: IntFlags =
                IntFlags(Column.DEFAULT_FIRST, Column.DEFAULT_SECOND)
            private val flagsByType = ConcurrentHashMap<SecurityType, IntFlags>()

            init {
                flagsByType.put(SecurityType.STOCK, defaultFlags)
            }

            /**
             * Returns the live map, not a copy, so callers see and can change the shared flags.
             */
            fun getFlagsMap(): ConcurrentHashMap<SecurityType, IntFlags> {
                return flagsByType
            }
        }
    }
}
