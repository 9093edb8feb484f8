/*
 * Sets up the open-lots web app subscription for one contract. Its URL logic adds feature
 * parameters to the composed URL. An incoming custom message asking to open the tax optimizer is
 * handled natively by launching the portfolio screen, and every other message goes to the base web
 * app subscription.
 */
package app.lots

import app.android.ServiceLocator
import zenralio.activity.base.BaseActivity
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.RoRwSwitchLogic2
import zenralio.shared.web.WebAppParams
import control.AppConfig
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.FeaturesHelper
import utils.UrlParamUtil
import melneno.RestWebAppName

internal class ViewLotsSubscription(key:BaseSubscription.SubscriptionKey, webAppInitData:WebAppParams):RestWebAppSubscription(key, webAppInitData) {
    override fun createUrlLogic():RestLotsSubscriptionKey { return RestLotsSubscriptionKey(this.initData?.conid); }

    /**
     * Returning null marks the tax-optimizer message as handled here. When no activity is bound or
     * the init data has no conid, only an error is logged and the message is still consumed.
     */
    override fun preProcessCustomSentData(rawMessage:JSONObject, secureData:String?):String? {
        if (secureData.equals(openTaxOptAction)) {
            val activity:BaseActivity? = this.activity() as BaseActivity?
            if (activity != null) {
                val conId:Int? = this.initData?.conid
                if (conId != null) {
                    // The intent carries the contract id and the primary account id, which is null
                    // when there is no primary account.
                    RoRwSwitchLogic2.startActivity(activity, ServiceLocator.portfolioOpener.createIntent(activity, conId, null, null, null, AppConfig.instance().getPrimaryAccount()?.getId()), null);
                } else {
                    logger().err("Tax optimizer can not be opened without a conId.");
                }
            } else logger().err(".preProcessCustomSentData UI is unbinded");
            return null;
        } else return super.preProcessCustomSentData(rawMessage, secureData);
    }

    /**
     * Builds the open-lots URL from the subscription's init data. The three overrides mark the
     * request as single-shot, cacheable and persistent.
     */
    inner class RestLotsSubscriptionKey(private val conId:Int?):RestWebAppInitDataLogic(this@ViewLotsSubscription, RestWebAppName.OPEN_LOTS, initData) {
        override fun isSingleShot():Boolean { return true; }
        override fun isCacheable():Boolean { return true; }
        override fun isPersistent():Boolean { return true; }

        override fun composeURL(ssoParams:RestWebAppSsoParamsMgr.SsoParamsHolder) : StringBuilder {
            val sb:StringBuilder = super.composeURL(ssoParams);
            // features that are configurable via url params
            UrlParamUtil.append(sb, showTaxOptAction, FeaturesHelper.instance().isTaxOptimizerEnabled());
            UrlParamUtil.append(sb, hideNavAction, true);
            return sb;
        }

        override fun getConId():Int? { return this.conId }
    }

    override fun loggerName():String { return "ViewLotsWebAppSubscription"; }

    companion object {
        private val showTaxOptAction = "showTaxOpt";
        private val hideNavAction = "hideNav";
        private val openTaxOptAction = "openTaxOpt";
    }
}
