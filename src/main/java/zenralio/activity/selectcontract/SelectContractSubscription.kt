package zenralio.activity.selectcontract

import app.contracts2.ConidEx
import control.AppConfig
import zenralio.impact.search.ImpactSearchSubscription
import zenralio.shared.activity.base.BaseSubscription
import zenralio.activity.base.BaseActivityCallbacks

/**
 * The contract list of the select-contract screen: the impact search data (recent searches) plus
 * the contract the screen was opened for (requiredConIdEx), shown in the active-quote panel.
 */
class SelectContractSubscription(
    key: BaseSubscription.SubscriptionKey,
    loadIndustries: Boolean,
    derivativeSecType: String?,
    private val requiredConIdEx: String?
) : ImpactSearchSubscription(key, loadIndustries, derivativeSecType) {

    override fun bindFragment(fragment: BaseActivityCallbacks) {
        super.bindFragment(fragment)
        if (requiredConIdEx != null && fragment is QuoteListContainerFragment) {
            fragment.updateActiveContract(AppConfig.instance().getRecord(ConidEx(requiredConIdEx)))
        }
    }
}
