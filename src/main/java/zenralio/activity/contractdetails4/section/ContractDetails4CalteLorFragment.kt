/*
 * Adapts the CalteLor fragment to contract details 4 by pairing it with a
 * ContractDetails4SectionFragLogic that exists from onAttach until onDestroy. View creation and
 * view destruction are passed on to that logic. createSubscription turns the fragment arguments
 * into CalteLorParams and builds a nested subscription, which registers itself with the logic's
 * subscription manager while it is being constructed. Subscription keys include the logic's
 * instance id, so keys can only be built once onAttach has run.
 */
package zenralio.activity.contractdetails4.section

import android.content.Context
import android.os.Bundle
import android.view.View

import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.caltelor.CalteLorFragment
import zenralio.activity.caltelor.CalteLorArgs as CalteLorParams
import zenralio.shared.activity.base.BaseSubscription

import caltelor.CalteLorSubscription as FutureSpreadSubscription

class ContractDetails4CalteLorFragment : CalteLorFragment(), ContractDetails4Fragment {
  /**
   * Holds a value only between onAttach and onDestroy, so callers here use null checks or go
   * through fragmentLogic().
   */
  var fragLogic: ContractDetails4SectionFragLogic? = null

  override fun subscriptionManager(): ContractDetailsSubscriptionManager? {
    val fragmentLogic: ContractDetails4SectionFragLogic? = fragLogic
    return fragmentLogic?.subscriptionManager()
  }

  override fun loggerName(): String? {
    return LOGGER_NAME
  }

  override fun createSubscription(
    key: BaseSubscription.SubscriptionKey,
    vararg extraData: Any,
  ): FutureSpreadSubscription {
    // Without arguments no CalteLorParams can be built, so creation fails with
    // IllegalArgumentException instead of producing a subscription with no parameters.
    val args = getArguments()
    if (args == null) {
      throw IllegalArgumentException("Can not create ContractDetails4CalteLorSubscription")
    } else {
      val calteLorParams: CalteLorParams = CalteLorParams.fromBundle(args)
      return ContractDetails4CalteLorSubscription(key, calteLorParams, fragLogic)
    }
  }

  override fun createSubscriptionKeyImpl(
    tag: String,
    sectionPartId: BaseSubscription.SubscriptionKey?, group: Int,
  ): BaseSubscription.SubscriptionKey {
    // Appends the logic's instance id to the tag, so two instances of this section get separate
    // keys; for example, tag "spread" and instance id 7 give "spread_7".
    return super.createSubscriptionKeyImpl(
      tag + "_" + fragmentLogic().instanceId(),
      sectionPartId, group
    )
  }

  fun fragmentLogic(): ContractDetails4SectionFragLogic {
    // Throws IllegalStateException when called before onAttach or after onDestroy.
    return fragLogic
      ?: throw IllegalStateException("Fragment logic was not initialized")
  }

  override fun onAttach(context: Context) {
    // Set before super.onAttach runs, so any override called from within it already finds the
    // logic.
    fragLogic = ContractDetails4SectionFragLogic(arguments, this)
    super.onAttach(context)
  }

  override fun onDestroy() {
    // The logic is told about destruction before the reference is dropped, and both happen before
    // super.onDestroy.
    if (fragLogic != null) (fragLogic as ContractDetails4SectionFragLogic).onDestroy()
    fragLogic = null
    super.onDestroy()
  }

  override fun onDestroyViewGuarded() {
    if (fragLogic != null) (fragLogic as ContractDetails4SectionFragLogic).onDestroyView()
    super.onDestroyViewGuarded()
  }

  override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedGuarded(view, savedInstanceState)
    // Runs after super, so the base fragment has finished its own view setup before the logic
    // receives the view.
    if (fragLogic != null) (fragLogic as ContractDetails4SectionFragLogic).onViewCreated(view)
  }

  /**
   * Subscription extension for use in Contract details 4
   */
  class ContractDetails4CalteLorSubscription(
    key: BaseSubscription.SubscriptionKey, calteLorParams: CalteLorParams,
    fragLogic: ContractDetails4SectionFragLogic?,
  ) : FutureSpreadSubscription(key, calteLorParams) {
    override fun loggerName(): String? {
      return LOGGER_NAME
    }

    companion object {
      private const val LOGGER_NAME = "ContractDetails4FutureSpreadSubscription"
    }

    init {
      // If the logic or its manager is missing, the subscription still works but is never
      // registered, and only an error is logged.
      val subscr =
        if (fragLogic != null) fragLogic.subscriptionManager() else null
      if (subscr != null) {
        subscr.registerSubscription(this, fragLogic!!.registrationKey())
      } else {
        logger().err(".constructor can't register subscription. CD subscription manager was not found")
      }
    }
  }

  companion object {
    private val LOGGER_NAME: String? = "ContractDetails4FutureSpreadFragment"
  }
}
