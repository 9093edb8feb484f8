/*
 * The company fundamentals section is the customizable fundamentals web page. Its customize action
 * opens the section editor for the company fundamentals descriptor, titled with the company
 * customize string.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails4.ContractDetailsMenu
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import control.Record

class ContractDetails4FundamentalsCompanyWebappFragment :
    ContractDetails4FundamentalsCustWebappFragment<ContractDetails4FundamentalsCompanyWebappFragment.FundamentalsCompanySubscription>() {

    override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        doAdd: Boolean
    ): FundamentalsCompanySubscription {
        // The arguments are reordered to the subscription's order: key, descriptor, record,
        // fragLogic, doAdd.
        return FundamentalsCompanySubscription(key, sectionDescriptor, record, fragLogic, doAdd)
    }

    override fun loggerName(): String = "ContractDetails4FundamentalsCompanyWebappFragment"

    /**
     * The parent FundamentalsCustSubscription reaches openCustomizeMenu when the page sends the
     * open_customize_menu action.
     */
    class FundamentalsCompanySubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        doAdd: Boolean
    ) : ContractDetails4FundamentalsCustWebappFragment.FundamentalsCustSubscription(key, sectionDescriptor, record, fragLogic, doAdd) {

        override fun openCustomizeMenu() {
            // If getFragment() or activityIfSafe gives null, no editor opens and the run branch
            // only logs an error.
            getFragment()?.activityIfSafe?.let { activity ->
                ContractDetailsMenu.openSectionEditor(
                    activity,
                    R.string.CUSTOMIZE_COMPANY,
                    ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY
                )
            } ?: run {
                logger().err(".openCustomizeMenu can't open editor. Activity is null")
            }
        }

        override fun loggerName(): String = "ContractDetails4FundamentalsCompanyWebappSubscription"
    }
}
