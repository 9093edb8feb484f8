/*
 * Hosts the promo web app in a bottom sheet. Its URL logic adds the promo type's path to the base
 * URL and sends language tags as user parameters. A "close_promo" bridge message dismisses the
 * parent bottom sheet. Arriving URL data sets pendingDismiss, and the shown handler then consumes
 * it to dismiss the sheet once it appears. setPromoType must be called before the URL is prepared,
 * because m_type is lateinit.
 */
package app.promo

import android.util.Pair
import androidx.fragment.app.Fragment
import zenralio.activity.melneno.WebDrivenHost
import zenralio.activity.melneno.WebDrivenSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.impact.promo.ImpactPromoWebAppType
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.login.LanguageUtil
import zenralio.shared.web.WebAppParams
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import strings.StringUtils
import melneno.RestWebAppName

class ImpactPromoSubscription(
    key: BaseSubscription.SubscriptionKey,
    initData: WebAppParams?
) : RestWebAppSubscription(key, initData) {
    override fun createUrlLogic(): RestWebAppUrlLogic? {
        // Creates new URL logic on each call, with this subscription as its host.
        return PromoUrlLogic(this)
    }

    // Inner Classes
    inner class PromoUrlLogic(host: WebDrivenHost?) : RestWebAppLoader(
        host!!, RestWebAppName.IMPACT_LENS
    ) {
        // Methods
        override fun prepareInitData(initData: WebAppParams): WebAppParams {
            val webAppInitData: WebAppParams = super.prepareInitData(initData)
            // Compose the URL
            val baseUrl: String = webAppInitData.baseUrl
            // The contains check stops the path from being added twice: a base "A" with path "P"
            // becomes "AP", and a later pass leaves "AP" unchanged. Reading m_type throws if
            // setPromoType was never called.
            if (!baseUrl.contains(m_type.urlPath)) {
                webAppInitData.baseUrl = baseUrl + m_type.urlPath
            }
            return webAppInitData
        }

        override fun buildUserParams(): String {
            val languagesData: Pair<*, *> = LanguageUtil.getLanguages()
            // The first element of the pair is the short tag and the second is the full tag; when
            // isSameOrEmpty returns false, the two are joined with a comma, and otherwise the
            // short tag alone is returned.
            val fullLanguageTag = languagesData.second as String?
            var languageTag = languagesData.first as String?
            if (!StringUtils.isSameOrEmpty(
                    fullLanguageTag,
                    languageTag
                )
            ) {
                languageTag = languageTag + "," + fullLanguageTag
            }
            // Throws when the short tag is null.
            return languageTag!!
        }
    }

    // Fields
    private lateinit var m_type: ImpactPromoWebAppType

    /**
     * Set by onUrlDataReceived and cleared by the shown handler with getAndSet, so one arrival of
     * URL data causes one dismissal.
     */
    @JvmField
    var pendingDismiss: AtomicBoolean = AtomicBoolean(false)

    companion object

    fun dismissPromoSheet() {
        val holder = widgetAspect()
        // Any null in the holder, fragment or parent chain, or a parent that is not a bottom
        // sheet, leaves nothing to dismiss.
        val parent: Fragment? = holder?.fragment?.parentFragment
        if (parent is BottomSheetDialogFragment) {
            parent.dismiss()
        }
    }

    fun setPromoType(type: ImpactPromoWebAppType) {
        m_type = type
    }

    @Throws(JSONException::class)
    override fun handleBridgeMessage(rawMessage: JSONObject, messageType: String?): String? {
        var result: String? = null
        // "close_promo" is handled here and returns null; every other message type goes to the
        // superclass.
        if ("close_promo" == messageType) {
            // Close the bottom sheet with the promo app
            if (!pendingDismiss.get()) {
                dismissPromoSheet()
            }
        } else {
            result = super.handleBridgeMessage(rawMessage, messageType)
        }
        return result
    }

    override fun buildShownHandler(): WebDrivenSubscription.ShownHandler {
        return super.buildShownHandler()
            .onShown {
                // Clearing the flag here means only the first showing after URL data dismisses the
                // sheet.
                if (pendingDismiss.getAndSet(false)) {
                    dismissPromoSheet()
                }
            }
    }

    override fun onUrlDataReceived(urlData: JSONObject) {
        // Dismiss the sheet as soon as it is shown
        pendingDismiss.set(true)
        super.onUrlDataReceived(urlData)
    }
}
