/*
 * A forecast trader subscription that keeps the hosting activity open once contract data arrives;
 * all other behaviour is inherited.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.shared.activity.base.BaseSubscription
import control.Record

class ContractDetails4ForecastTraderRelatedWebappSubscription(
    key: BaseSubscription.SubscriptionKey,
    descriptor: ContractDetails4SectionDescriptor,
    cd: Record,
    fragLogic: ContractDetails4SectionFragLogic,
    doAdd: Boolean
) :
    ContractDetails4ForecastTraderWebappFragment.ContractDetails4ForecastTraderWebappSubscription(
        key,
        descriptor,
        cd,
        fragLogic,
        doAdd
    ) {

    /**
     * Returning false makes the parent's populateDataBuilder skip its finish() call.
     */
    override fun shouldFinishActivity(): Boolean = false
}
