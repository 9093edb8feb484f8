/*
 * Configures the main fundamentals section. It is not focusable, uses a webview layout that wraps
 * its content, and switches to underlying mode only for CFD contracts. It supplies its own
 * subscription, whose customize action opens the section editor for FUNDAMENTALS_MAIN with the
 * CUSTOMIZE_QUOTE title.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails4.ContractDetailsMenu
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription

import app.contracts2.SecurityType

import control.Record

class ContractDetails4FundamentalsMainWebappFragment :
  ContractDetails4FundamentalsCustWebappFragment<ContractDetails4FundamentalsMainWebappFragment.ContractDetails4FundamentalsMainWebappSubscription>() {
  override fun focusable(): Boolean {
    return false
  }

  override fun getWebDrivenLayout(): Int {
    // The wrap-content layout lets the webview size itself to its page rather than fill the
    // screen.
    return R.layout.web_driven_layout_webview_wrap_content
  }

  override fun loggerName(): String? {
    return LOGGER_NAME
  }

  override fun underlyingMode(secType: SecurityType): Boolean {
    // Only CFD gives true; for example, a stock contract gives false and the section shows the
    // contract itself.
    return secType == SecurityType.CFD
  }

  override fun createSubscriptionInstance(
    key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic,
    sectionDescriptor: ContractDetails4SectionDescriptor, record: Record,
    underlyingMode: Boolean,
  ): ContractDetails4FundamentalsMainWebappSubscription {
    // Passes every argument through unchanged; only the subscription type differs from the
    // parent's.
    return ContractDetails4FundamentalsMainWebappSubscription(
      key,
      sectionDescriptor,
      record,
      fragLogic,
      underlyingMode
    )
  }

  class ContractDetails4FundamentalsMainWebappSubscription(
    key: BaseSubscription.SubscriptionKey,
    sectionDescriptor: ContractDetails4SectionDescriptor,
    record: Record, fragLogic: ContractDetails4SectionFragLogic, underlyingMode: Boolean,
  ) :
    ContractDetails4FundamentalsCustWebappFragment.FundamentalsCustSubscription(
      key,
      sectionDescriptor,
      record,
      fragLogic,
      underlyingMode
    ) {
    override fun openCustomizeMenu() {
      // This is null when there is no fragment or when activityIfSafe gives null; in that case no
      // editor opens and an error is logged.
      val activity = getFragment()?.activityIfSafe
      if (activity != null) {
        ContractDetailsMenu.instance
          .openSectionEditor(
            activity,
            R.string.CUSTOMIZE_QUOTE,
            ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN
          )
      } else {
        logger().err(".openCustomizeMenu can't open editor. Activity is null")
      }
    }

    override fun loggerName(): String? {
      return "ContractDetails4FundamentalsMainWebappSubscription"
    }
  }

  companion object {
    private const val LOGGER_NAME = "ContractDetails4FundamentalsMainWebappFragment"
  }
}
