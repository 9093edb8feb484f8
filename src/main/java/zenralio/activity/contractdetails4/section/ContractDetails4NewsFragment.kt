/*
 * Hosts the contract news web app and asks it for more items as the user nears the end of the
 * list. NewsSubscription builds the news URL and sends the "bottom_reached" message to the web
 * app. The fragment watches scrolls and downward flings of the surrounding scroll view. The
 * bottomReachedMessageLock flag allows one message per load. The lock is cleared only when the
 * processor reports that the web view grew by at least MIN_HEIGHT_DELTA. It is set again as soon
 * as a message is sent, so a second request waits until new content has arrived.
 */
package zenralio.activity.contractdetails4.section

import account.Account
import android.os.Bundle
import android.view.View
import zenralio.activity.contractdetails.CalendarUrlHelper
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.FlingInterceptNestedScrollView
import zenralio.shared.web.WebAppParams
import control.Record
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.UrlParamUtil
import utils.valueOrDefault
import app.news.NewsWebAppSubscription

class ContractDetails4NewsFragment : ContractDetails4BaseWebappFragment<ContractDetails4NewsFragment.NewsSubscription>() {

    companion object {

        const val NEWS_URL_PATH_SEGMENT = "contractNewsList/{conid}"
        const val INF_SCROLL_PARAM = "infScroll"
        /**
         * Fraction of the scroll view's own height used as the "near bottom" margin; with an 800
         * px viewport, less than 400 px of web content left below the visible bottom counts as
         * reached.
         */
        const val BOTTOM_REACHED_SCROLL_DELTA = 0.5
        /**
         * Height growth in px the web view must show before another bottom-reached message is
         * allowed; smaller changes are treated as no new content.
         */
        const val MIN_HEIGHT_DELTA = 50
    }

    open class NewsSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        visible: Boolean
    ) : ContractDetails4BaseWebappFragment.WebappSubscription(key, sectionDescriptor, record, fragLogic, visible) {

        /**
         * Sends the JSON message {"action":"bottom_reached"} to the web app; a JSON build error is
         * only logged, so no message goes out in that case.
         */
        fun onBottomReached() {
            try {
                val msgJson = JSONObject()
                msgJson.put("action","bottom_reached")
                sendToWebApp(msgJson.toString())
            } catch (e : JSONException) {
                logger().err(".onBottomReached JSON compose message error " + e.message)
            }
        }

        override fun createUrlLogic(): RestWebAppUrlLogic {
            // Missing init data falls back to fresh params, and a missing relUrl falls back to the
            // news path with its {conid} placeholder; a relUrl that is already set is kept.
            val initData = this.getInitData() ?: WebAppParams()

            initData.relUrl = initData.relUrl ?: NEWS_URL_PATH_SEGMENT

            return NewsUrlLogic(initData)
        }

        inner class NewsUrlLogic(initData: WebAppParams) :
            NewsWebAppSubscription.SearchableNewsSubscription(this@NewsSubscription, initData) {
            override fun getAccount(): Account = this@NewsSubscription.currentAccount()

            /**
             * Uses the REPLACE inject method for URL params, and composeUrl below always appends
             * infScroll=1 to the URL the parent class builds.
             */
            override fun getUrlParamInjectMethod(): RestWebAppUrlLogic.UrlParamInjectMethod =
                RestWebAppUrlLogic.UrlParamInjectMethod.REPLACE

            override fun isAuthRequired(): Boolean = false

            override fun composeUrl(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
                return UrlParamUtil.appendParam(super.composeUrl(holder), INF_SCROLL_PARAM, "1")
            }

            override fun getLoggingId(): Int? {
                // The logging id is derived from this subscription's record and its conid (null
                // when the record has no conidEx), together with the market data flag.
                return CalendarUrlHelper.getUrlId(
                    this@NewsSubscription.logger(),
                    this@NewsSubscription.record,
                    this@NewsSubscription.record.conidEx?.conid(),
                    this@NewsSubscription.mktDataEnabled
                )
            }
        }
    }

    private var nestedScrollView: FlingInterceptNestedScrollView? = null
    private var webViewHeight = 0
    /**
     * Starts locked, so no bottom-reached message can be sent before the first qualifying height
     * report unlocks it.
     */
    private var bottomReachedMessageLock = true

    override fun loggerName(): String {
        return "ContractDetails4NewsFragment"
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        nestedScrollView = view.findViewById(R.id.scroll)

        nestedScrollView?.onFlingListener = object : FlingInterceptNestedScrollView.FlingListener {
            override fun onFling(velocityY: Int) {
                // A positive velocity is a downward fling; it triggers the message even when the
                // distance check in the scroll listener would not.
                if (velocityY > 0 && !bottomReachedMessageLock) {
                    bottomReachedMessageLock = true
                    subscription?.onBottomReached()
                }
            }
        }

        nestedScrollView?.setOnScrollChangeListener(View.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val scrollViewHeight = v.measuredHeight
            val scrollViewBottom = scrollY + v.measuredHeight

            // This local value is read from the web view's layout params; the lock-related height
            // field is only changed in onWebViewHeight.
            val webViewHeight = webView()?.layoutParams?.height
            // Example: viewport 800, scrollY 1500 gives bottom 2300; a web view height of 2600
            // leaves 300 < 400, so the message is sent and the lock is set.
            if (webViewHeight != null && !bottomReachedMessageLock && webViewHeight > 0 &&
                (webViewHeight - scrollViewBottom < scrollViewHeight * BOTTOM_REACHED_SCROLL_DELTA)) {
                    bottomReachedMessageLock = true
                    subscription?.onBottomReached()
                }
        })
    }

    override fun createSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        visible: Boolean
    ): NewsSubscription {
        return NewsSubscription(key, sectionDescriptor, record, fragLogic, visible)
    }

    override fun createWebDrivenWebAppProcessor(): RestWebAppProcessor {
        return object : RestWebAppProcessor(this) {
            override fun loggerName2(): String {
                return "CD4NewsWebAppProcessor"
            }

            override fun onWebViewHeight(height: Int?) {
                super.onWebViewHeight(height)

                // A null height counts as 0. Example: stored 1000 and reported 1040 is below 50,
                // so nothing changes; reported 1060 stores 1060 and unlocks. A shrinking height
                // never unlocks.
                val newHeight = height.valueOrDefault(0)
                if (newHeight - webViewHeight >= MIN_HEIGHT_DELTA) {
                    webViewHeight = newHeight
                    bottomReachedMessageLock = false
                }
            }
        }
    }}
