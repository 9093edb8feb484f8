/*
 * Shows a calendar web app section whose container stays hidden until its content is ready. It
 * uses a wrap-content web view layout and a web app type that hides the container, and it is not
 * focusable. Its subscription caps the page's maximum height through CalendarUrlHelper, passing
 * the record and market data mode. It makes the content view visible in onContentReady.
 */
package zenralio.activity.contractdetails4.section

import zenralio.activity.contractdetails.BaseUrlLogic
import zenralio.activity.contractdetails.CalendarUrlHelper
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil

import control.Record

import melneno.WebAppType

class ContractDetails4CalendarFragment :
    ContractDetails4BaseWebappFragment<ContractDetails4CalendarFragment.CalendarSubscription>() {
    override fun loggerName(): String {
        return "ContractDetails4CalendarFragment"
    }

    override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        mktDataEnabled: Boolean
    ): CalendarSubscription {
        // Receives the arguments the base newSubscriptionInstance supplies, including the mode
        // derived by underlyingMode.
        return CalendarSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled)
    }

    override fun getWebDrivenLayout(): Int {
        return R.layout.web_driven_layout_webview_wrap_content
    }

    override fun webappType(): WebAppType {
        return WebAppType.RestApi_SSO_HideContainer
    }

    override fun focusable(): Boolean {
        return false
    }

    class CalendarSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic, mktDataEnabled: Boolean
    ) : ContractDetails4BaseWebappFragment.WebappSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {
        public override fun createUrlLogic(): RestWebAppUrlLogic {
            // Keeps the base URL behaviour and replaces only the maximum height, adjusted by
            // CalendarUrlHelper from the parent's maximum, the record and the market data mode.
            return object : BaseUrlLogic(initData, this) {
                override fun getMaxHeight(): Int? {
                    return CalendarUrlHelper.adjustMaxHeight(
                        this@CalendarSubscription.logger(),
                        this@CalendarSubscription.record,
                        super.getMaxHeight(),
                        this@CalendarSubscription.mktDataEnabled
                    )
                }
            }
        }

        public override fun onContentReady() {
            super.onContentReady()
            // Shown only after the parent has handled content ready. A null container yields a
            // null content view, which is passed on as is.
            val contentView = webDrivenContainer()?.contentView()
            BaseUIUtil.setVisibleOrGone(contentView, true)
        }

        override fun loggerName(): String {
            return "ContractDetails4CalendarSubscription"
        }
    }
}
