/*
 * This is the base for fundamentals sections the user can customize. Its URL logic adds an
 * allowCustomize parameter of 1 to the parent's fundamentals URL. When the page sends a message
 * with the open_customize_menu action, the subclass's openCustomizeMenu is called. Subclasses
 * supply the concrete subscription type and the editor to open.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import control.Record
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder
import utils.UrlParamUtil

abstract class ContractDetails4FundamentalsCustWebappFragment<SubsT : ContractDetails4FundamentalsCustWebappFragment.FundamentalsCustSubscription> :
    ContractDetails4FundamentalsWebappFragment() {

    abstract override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        doAdd: Boolean
    ): SubsT

    abstract class FundamentalsCustSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        doAdd: Boolean
    ) : ContractDetails4FundamentalsWebappFragment.FundamentalsWebappSubscription(key, sectionDescriptor, record, fragLogic, doAdd) {

        companion object {
            const val ACTION__OPEN_CUSTOMIZE_MENU = "open_customize_menu"
        }

        abstract fun openCustomizeMenu()

        override fun preProcessCustomSentData(rawMessage: JSONObject, action: String?): String? {
            // Common actions are tried first; when one is handled, null is returned and nothing
            // below runs.
            if (handleCommonAction(action)) {
                return null
            }
            return when (action) {
                // The page asks to customize, so the subclass opens its editor, and null is
                // returned as for handled common actions.
                ACTION__OPEN_CUSTOMIZE_MENU -> {
                    openCustomizeMenu()
                    null
                }
                else -> {
                    // Any other action, including null, goes to the parent unchanged.
                    super.preProcessCustomSentData(rawMessage, action)
                }
            }
        }

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return CustomizeUrlLogic()
        }

        inner class CustomizeUrlLogic : FundamentalsWebappUrlLogic() {
            override fun composeUrl(holder: SsoParamsHolder): StringBuilder {
                // This appends to the StringBuilder from the parent URL logic, so every parameter
                // the parent adds is kept.
                return UrlParamUtil.appendParam(super.composeUrl(holder), "allowCustomize", 1L)
            }
        }
    }
}
