/*
 * Swaps in the related subscription for the forecast trader web section, so this fragment keeps
 * its parent's layout, disclosures link and URL logic but leaves the activity open.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.shared.activity.base.BaseSubscription
import control.Record

class ContractDetails4ForecastTraderRelatedWebappFragment :
    ContractDetails4ForecastTraderWebappFragment() {
    /**
     * The incoming arguments are reordered to the subscription constructor's order: key,
     * descriptor, record, fragLogic, doAdd.
     */
    override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        doAdd: Boolean,
    ): ContractDetails4ForecastTraderWebappFragment.ContractDetails4ForecastTraderWebappSubscription =
        ContractDetails4ForecastTraderRelatedWebappSubscription(
            key,
            sectionDescriptor,
            record,
            fragLogic,
            doAdd
        )
}
