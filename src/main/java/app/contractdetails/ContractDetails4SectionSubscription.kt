/*
 * Ties one contract-details section to a presenter that binds a record to a fragment, and links
 * the presenter's data subscription to this holder's activation lifecycle. When the holder is
 * built, the presenter is made from the section's record, the descriptor's market-data flags and
 * fresh part flags, and then the holder registers itself with the section logic's subscription
 * manager under the section key. Activation subscribes the presenter and deactivation unsubscribes
 * it, but only while the section is enabled, and each then runs a subclass hook. Attaching or
 * detaching a fragment passes that fragment to the presenter or removes it. Opening another
 * contract runs through an inner open state that acts on the current activity.
 */
package app.contractdetails

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.contracts2.ConidEx
import app.contracts2.ContractOpener
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.contractdetails4.RecordFragmentBinder
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import control.Record
import contract.ContractDetailsBuilder.ContractDetailsRequest
import marketdata.IntFlags
import portfolio.PartFlags

open class ContractDetails4SectionSubscription(
    a_key: BaseSubscription.SubscriptionKey,
    fragLogic: ContractDetails4SectionFragLogic,
    val cdData : ContractDetailsData,
    val sectionDescriptor : ContractDetails4SectionDescriptor)
    : ActivityBaseHolder(a_key, true)
{

    /**
     * The property initializer calls open factory methods while the base class is still being
     * built, so subclass overrides run before the subclass's own properties are set and may use
     * only their parameters and base state.
     */
    val presenter : RecordFragmentBinder =
        createPresenter(
            cdData.record(),
                                 getMktFlags(),
                                createPartFlags())

    init {
        val subscriptionManager = fragLogic.subscriptionManager()
        if (subscriptionManager != null) {
            // Registration happens after the presenter exists, because the init block follows the
            // property in declaration order; with no manager found, the holder stays unregistered
            // and only an error is logged.
            subscriptionManager.registerSubscription(this, fragLogic.sectionKey())
        } else {
            logger()
                .err(".constructor can't register subscription. CD subscription manager was not found")
        }
    }

    override fun onFragmentAttached(a_fragment: BaseActivityCallbacks)
    {
        super.onFragmentAttached(a_fragment)
        // The cast throws if the attached fragment is not a ContractDetails4Fragment.
        presenter.attachFragment(a_fragment as ContractDetails4Fragment)
    }

    override fun onFragmentDetached(a_fragment: BaseActivityCallbacks) {
        // The presenter is detached before the base call, which reverses the order used on attach.
        presenter.detachFragment()
        super.onFragmentDetached(a_fragment)
    }

    override fun loggerName(): String
    {
        return "ContractDetails4SectionSubscription"

    }
    /**
     * This gates only the presenter's subscribe and unsubscribe; onActivated and onDeactivated
     * still run when it returns false.
     */
    open fun isSectionEnabled() : Boolean
    {
        return true
    }

    open fun createPresenter(
        a_record : Record,
                         mktFlags : IntFlags,
                         partFlags : PartFlags)
            : RecordFragmentBinder
    {
        return RecordFragmentBinder(a_record, mktFlags, partFlags)

    }

    open fun createPartFlags() : PartFlags
    {
        return PartFlags()

    }


    open fun onActivated()
    {

    }

    open fun onDeactivated()
    {

    }

    /**
     * Final so that the enable check and the subscription order cannot be changed; subclasses
     * extend through onActivated and onDeactivated instead.
     */
    final override fun onActivate() {
        if(isSectionEnabled()) {
            presenter.subscribe()
        }
        onActivated()
    }

    final override fun onDeactivate() {
        if(isSectionEnabled()) {
            presenter.unsubscribe()
        }
        onDeactivated()
    }

    fun openContractDetails(
                                conidEx : String,
                                exchange : String?,
                                onComplete : Runnable?,
                                replaceExisting : Boolean)
    {
        OpenCdState(conidEx, exchange, onComplete, replaceExisting).start()
    }

    /** The section's record is asked again with the section's current fields. */
    open fun refreshData()
    {
        // This restarts the subscription without checking isSectionEnabled, so calling it
        // subscribes a disabled section too.
        presenter.unsubscribe()
        presenter.subscribe()
    }

    fun getMktFlags() : IntFlags
    {
        // The flags are worked out again from the descriptor and the contract data on each call,
        // not cached.
        return sectionDescriptor.sectionMktDataFlags(cdData)
    }

    inner class OpenCdState(val conid : String, val exchange : String?,
                                    val onComplete :  Runnable?,
                                                val replaceExisting: Boolean)
        : BaseOpenState()
    {
        override fun execute(a_activity: Activity)
        {

            // Only a FragmentActivity can host the contract request; any other activity only logs
            // an error, and onComplete is not run.
            if(a_activity is  FragmentActivity)
            {
                // The conid string is wrapped in ConidEx, and the exchange, which may be null, is
                // added to the request builder.
                ContractOpener().showContractRequestThen(
                    OpenListener(),a_activity,
                    ContractDetailsRequest.Builder(ConidEx(conid)).withExchange(exchange), onComplete,  replaceExisting)

            }
            else{
                logger().err(
                    "OpenCdState. Can't open Contract Details. Activity is null or not FragmentActivity." +
                            " Activity: $a_activity")
            }
        }
    }
}
