/*
 * Embeds the contract-details web app for a record and adds a widgets parameter, taken from the
 * record's sizeString, to the URL. The fragment can be visible, and the subscription can show,
 * only when that value is non-null. The subscription keeps the Record it was created with, and its
 * URL logic appends the parameter to the base URL.
 */
package zenralio.impact.contractdetails3.sections.web

import zenralio.activity.contractdetails.ContractDetailsUrlLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import control.Record

import ssoserver.RestWebAppSsoParamsMgr

import utils.UrlParamUtil

class ContractDetails3MonoWebappFragment :
    ContractDetailsWebappFragment<ContractDetails3MonoWebappFragment.ContractDetails3MonoWebappSubscription>() {

    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        webAppParams: WebAppParams?
    ): ContractDetails3MonoWebappSubscription {
        // Throws IllegalStateException when the fragment has no record yet, so subscriptions must
        // be created after the record is available.
        return ContractDetails3MonoWebappSubscription(
            key,
            webAppParams,
            record() ?: throw IllegalStateException("Record object is missed")
        )
    }

    override fun canBeVisible(): Boolean {
        return record()?.sizeString != null
    }

    class ContractDetails3MonoWebappSubscription(
        key: BaseSubscription.SubscriptionKey,
        webAppParams: WebAppParams?,
        val record: Record
    ) : ContractDetailsWebappSubscription(key, webAppParams) {

        override fun canShow(): Boolean {
            // Adds the sizeString requirement on top of the parent's show conditions, matching
            // canBeVisible on the fragment.
            return super.canShow() && record.sizeString != null
        }

        override fun loggerName(): String = "ContractDetails3MonoWebappSubscription"

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return object : ContractDetailsUrlLogic<ContractDetails3MonoWebappSubscription>(
                initData,
                this@ContractDetails3MonoWebappSubscription
            ) {
                @Throws(RestWebAppUrlLogic.URLComposeException::class)
                override fun composeUrl(sso: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
                    // Builds the base URL through the parent logic first, then appends widgets to
                    // it.
                    return UrlParamUtil.appendParam(
                        super.composeUrl(sso),
                        "widgets",
                        record.sizeString
                    )
                }
            }
        }
    }

    override fun loggerName(): String = "ContractDetails3MonoWebappFragment"
}
