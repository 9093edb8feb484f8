/*
 * Shows the forecast trader web page as a contract details section with a visible disclosures
 * link. The fragment creates the subscription, and the subscription builds the URL logic. When
 * market data is enabled, the subscription also builds a binder that waits for a conid in the
 * record before it overrides the URL's conid and marks the page loaded. After contract details
 * fill the data builder, the subscription finishes the hosting activity unless a subclass returns
 * false from shouldFinishActivity.
 */
package zenralio.activity.contractdetails4.section

import android.os.Bundle
import android.view.View
import android.widget.TextView
import zenralio.activity.base.BaseActivity
import zenralio.activity.contractdetails.ContractDetailsUrlLogic
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.contractdetails4.RecordFragmentBinder
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.TradingUtils
import contractdata.ContractDetailsData
import app.contracts2.ConidEx
import control.MktDataChangesSet
import control.Record
import marketdata.IntFlags
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder
import utils.UrlParamUtil

open class ContractDetails4ForecastTraderWebappFragment :
    ContractDetails4BaseWebappFragment<ContractDetails4ForecastTraderWebappFragment.ContractDetails4ForecastTraderWebappSubscription>() {

    override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        doAdd: Boolean,
    ): ContractDetails4ForecastTraderWebappSubscription {
        return ContractDetails4ForecastTraderWebappSubscription(
            key,
            sectionDescriptor,
            record,
            fragLogic,
            doAdd
        )
    }

    override fun getWebDrivenLayout(): Int {
        return R.layout.web_driven_layout_with_gfis
    }

    override fun loggerName(): String {
        return "ContractDetails4ForecastTraderWebappFragment"
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // Disclosures link
        val disclosuresText =
            view.requireViewById<TextView>(R.id.forecast_trader_disclosure)
        // The layout from getWebDrivenLayout must contain this id, or requireViewById throws.
        disclosuresText.visibility = View.VISIBLE
        TradingUtils.setupDisclosuresLink(disclosuresText)
    }

    open class ContractDetails4ForecastTraderWebappSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        doAdd: Boolean
    ) : ContractDetails4BaseWebappFragment.WebappSubscription(key, sectionDescriptor, record, fragLogic, doAdd) {

        override fun createMarketDataHandler(): RecordFragmentBinder? {
            // With market data disabled no binder is made, so updateFragment below never runs for
            // this subscription.
            if (!mktDataEnabled) {
                return null
            }
            val cd = record
            // flags may be null here, but the binder constructor applies !!, so a null from the
            // descriptor throws NullPointerException.
            val flags = sectionDescriptor.sectionMktDataFlags(contractDetails)
            return ContractDetails4ForcastTraderSubscriptionDataHandler(cd, flags)
        }

        open fun shouldFinishActivity(): Boolean = true

        override fun populateDataBuilder(cdDataBuilder: ContractDetailsData.Builder) {
            super.populateDataBuilder(cdDataBuilder)
            // This runs after the parent has filled the builder; with the default of true, the
            // activity closes as soon as contract data arrives.
            if (shouldFinishActivity()) {
                (activity() as BaseActivity?)?.finish()
            }
        }

        override fun loggerName(): String = "ContractDetails4ForecastTraderWebappSubscription"

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return object : ContractDetailsUrlLogic<ContractDetails4ForecastTraderWebappSubscription>(initData, this) {
                override fun conidForUrl(): Int? {
                    // With market data disabled, the URL falls back to defaultConid instead of the
                    // parent's choice.
                    return if (mktDataEnabled) super.conidForUrl() else defaultConid()
                }

                override fun composeURL(holder: SsoParamsHolder): StringBuilder {
                    val logic =
                        super.composeURL(holder)
                    // A from parameter is added only when the contract info has a from value; null
                    // leaves the URL unchanged.
                    contractDetails.data().info().fromValue()?.let {
                        UrlParamUtil.appendStringParam(logic, "from", it)
                    }
                    return logic
                }
            }
        }

        inner class ContractDetails4ForcastTraderSubscriptionDataHandler(
            cd: Record,
            flags: IntFlags?
        ) : RecordFragmentBinder(cd, flags!!, null) {
            override fun updateFragment(
                fragment: ContractDetails4Fragment,
                record: Record,
                changes: MktDataChangesSet?
            ) {
                // The conid comes in the record's price string; ConidEx parses it, and its conid()
                // becomes the URL override.
                val conidProp = record.priceStringOrDefault

                // wait for conId to be published before loading the page
                if (mktDataEnabled && !isPageLoaded() && conidProp != null) {
                    // This runs once: after setPageLoaded(true), later updates skip the block, so
                    // a changed conid is not applied again.
                    initData?.setConidOverride(
                        ConidEx(conidProp).conid()
                    )
                    setPageLoaded(true)
                }
                // Updates reach the parent only while updates are enabled; the conid capture above
                // runs either way.
                if (isUpdateEnabled()) {
                    super.updateFragment(fragment, record, changes)
                }
            }
        }
    }
}
