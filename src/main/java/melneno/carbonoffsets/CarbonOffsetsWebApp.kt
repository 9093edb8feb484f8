/*
 * Defines a REST web app subscription for carbon offsets that stores the given account on creation
 * and supplies its own URL logic. That URL logic is always full screen and enabled, and it lets
 * the display rules in the init data decide whether the app is allowed. It returns a fixed string
 * as post data for any account.
 */
package melneno.carbonoffsets

import account.Account
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import displayrules.DisplayRulesChecker
import melneno.RestWebAppName

class CarbonOffsetsWebApp(
    key: BaseSubscription.SubscriptionKey,
    initData: WebAppParams?,
    account: Account?,
) : RestWebAppSubscription(key, initData) {
    init {
        setAccount(account)
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return CarbonOffsetsUrlLogic(getInitData())
    }

    private inner class CarbonOffsetsUrlLogic(initData: WebAppParams?) :
        RestWebAppInitDataLogic(this@CarbonOffsetsWebApp, RestWebAppName.CARBON_OFFSETS, initData) {
        override fun isAllowedByDisplayRules(): Boolean {
            // Reads the subscription's init data when called; if there is none, the checker is
            // given null display rules.
            return DisplayRulesChecker.isAllowed(this@CarbonOffsetsWebApp.getInitData()?.getDisplayRules())
        }

        override fun buildPostData(account: Account): String? {
            return "unsupported"
        }

        override fun isFullScreen(): Boolean {
            return true
        }

        override fun isEnabled(): Boolean {
            return true
        }
    }
}
