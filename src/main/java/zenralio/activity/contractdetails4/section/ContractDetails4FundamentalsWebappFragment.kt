/*
 * Serves as the base for fundamentals web app sections. Their subscription builds the page URL
 * with SSO parameters, the selected account, a "widgets" list of the sections visible for this
 * record, and the feedback feature flag when one is defined. From subscription start until the
 * fragment stops, it listens for local "SECTIONS_EDITOR_CLOSED" broadcasts. It reloads the page
 * only when the broadcast's tabId matches its own section's server code name. Each tab provider it
 * creates reads the subscription's record and builds its title from the contract fields.
 */
package zenralio.activity.contractdetails4.section

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import zenralio.activity.contractdetails.CalendarUrlHelper
import zenralio.activity.contractdetails.ContractDetailsUrlLogic
import zenralio.activity.contractdetails4.SectionVisibility
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.TwsApp
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.MobileTool
import zenralio.shared.web.WebAppParams

import app.contracts2.ContractInfo

import control.Record

import ssoserver.RestWebAppSsoParamsMgr

import utils.UrlParamUtil

import strings.StringUtils

import account.Account

abstract class ContractDetails4FundamentalsWebappFragment :
  ContractDetails4BaseWebappFragment<ContractDetails4FundamentalsWebappFragment.FundamentalsWebappSubscription>() {
  override fun supportsAccountChange(): Boolean {
    return true
  }

  override fun createSubscriptionInstance(
    key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic,
    sectionDescriptor: ContractDetails4SectionDescriptor, record: Record,
    underlyingMode: Boolean,
  ): FundamentalsWebappSubscription {
    return FundamentalsWebappSubscription(
      key,
      sectionDescriptor,
      record,
      fragLogic,
      underlyingMode
    )
  }

  open class FundamentalsWebappSubscription(
    key: BaseSubscription.SubscriptionKey,
    sectionDescriptor: ContractDetails4SectionDescriptor, record: Record,
    fragLogic: ContractDetails4SectionFragLogic, underlyingMode: Boolean,
  ) :
    WebappSubscription(key, sectionDescriptor, record, fragLogic, underlyingMode) {
    /**
     * Set once, from the logic's section descriptor, and compared with the tabId extra of each
     * broadcast.
     */
    private val m_serverCodeName: String

    // Reloads the page when the sections editor of this tab has been closed
    private val sectionsListChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts that arrive while the fragment is not started, or that name another tab, are
        // ignored.
        if (intent != null && isFragmentStarted &&
          StringUtils.equals(
            intent.getStringExtra("zenralio.contractdetails4.tabId"),
            m_serverCodeName
          )
        ) {
          refreshWebApp()
        }
      }
    }

    init {
      // The receiver above reads this value only when a broadcast arrives, after construction has
      // finished.
      m_serverCodeName = fragLogic.sectionDescriptor().iServerCodeName()
    }

    override fun createTabSubscription(defs: MutableList<*>?, id: String?): MobileTool.Provider? {
      return FundamentalsWebDrivenSubscription(id, defs)
    }

    override fun onStartSubscription() {
      super.onStartSubscription()
      // Registered after super start; unregistered in onFragmentStopped, so a stop and a later
      // start register it again.
      registerSectionsReceiver()
    }

    fun registerSectionsReceiver() {
      LocalBroadcastManager.getInstance(TwsApp.instance.applicationContext)
        .registerReceiver(
          sectionsListChangedReceiver,
          IntentFilter("SECTIONS_EDITOR_CLOSED")
        )
    }

    fun unregisterSectionsReceiver() {
      LocalBroadcastManager.getInstance(TwsApp.instance.applicationContext)
        .unregisterReceiver(sectionsListChangedReceiver)
    }

    override fun onFragmentStopped() {
      // Unregistered before super stops, so no reload can be triggered while the fragment is
      // stopping.
      unregisterSectionsReceiver()
      super.onFragmentStopped()
    }

    override fun loggerName(): String? {
      return LOGGER_NAME
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
      // Builds a new URL logic on each call, bound to this subscription's current data.
      return FundamentalsWebappUrlLogic()
    }

    open inner class FundamentalsWebappUrlLogic :
      ContractDetailsUrlLogic<FundamentalsWebappSubscription>(initData, this@FundamentalsWebappSubscription) {
      override fun getAccount(): Account? {
          return selectedAccount()
        }
      override fun getUrlParamInjectMethod(): RestWebAppUrlLogic.UrlParamInjectMethod {
          // APPEND adds the parameters to the URL rather than injecting them some other way.
          return RestWebAppUrlLogic.UrlParamInjectMethod.APPEND
        }

      override fun usesSsoParams(): Boolean {
        return true
      }

      @Throws(RestWebAppUrlLogic.URLComposeException::class)
      override fun composeUrl(ssoParamsHolder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
        // Starts from the parent's URL, which already carries the SSO parameters because
        // usesSsoParams returns true.
        var url = super.composeUrl(ssoParamsHolder)
        // The "widgets" value is built from the record and this section's server code name, so the
        // page renders only the sections that are visible.
        url = UrlParamUtil.appendParam(
          url, "widgets",
          SectionVisibility.joinVisibleSections(
            record, sectionDescriptor.iServerCodeName()
          )
        )

        val flagId = MobileTool.FEEDBACK.featureFlagId()
        // If no flag id is defined, the URL carries only the widgets parameter on top of the
        // parent's URL; otherwise the flag id is added with the feedback support value as its
        // value.
        if (flagId != null) {
          url = UrlParamUtil
            .appendParam(url, flagId, MobileTool.FEEDBACK.isSupported)
        }
        return url
      }

      override val requestTag: Int?
        get() {
          // The tag comes from CalendarUrlHelper, based on the record, the parent's tag and
          // whether market data is enabled.
          return CalendarUrlHelper.requestTag(
            this@FundamentalsWebappSubscription.logger(), record, super.requestTag, mktDataEnabled
          )
        }
    }

    inner class FundamentalsWebDrivenSubscription(
      id: String?,
      defs: MutableList<*>?,
    ) : MobileToolProvider(id, defs) {
      /**
       * Reads the outer subscription's record on each access rather than keeping its own.
       */
      override val record: Record?
        get() {
          return this@FundamentalsWebappSubscription.record
        }

      override val title: String?
        get() {
          val cd = this@FundamentalsWebappSubscription.record
          // Builds the title from the contract's symbol, security type, expiry, strike, right,
          // multiplier and exchange each time the title is read.
          return ContractInfo.formatDescriptionDefault(
            cd.symbol(),
            cd.secType(),
            cd.expiry(),
            cd.strike(),
            cd.right(),
            cd.multiplier,
            cd.exchange
          ).toString()
        }
    }

    companion object {
      private const val LOGGER_NAME = "FundamentalsWebappSubscription"
    }
  }
}
