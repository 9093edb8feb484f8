/*
 * Connects a feedback web app to the device's log uploader. When the web app sends an
 * "upload_logs" action, its fields are read, the upload runs on the activity, and the upload
 * callback passes the file name to a LogUploadTask. That task sends the file name back to the web
 * app and shows a confirmation. FeedbackUrlLogic fixes the web app's flags and adds client and
 * source parameters to its URL.
 */
package feedback

import android.app.Activity

import zenralio.activity.base.BaseActivity
import zenralio.activity.melneno.WebDrivenFragment
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.R
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.AppBuild
import zenralio.shared.log.Uploader
import zenralio.shared.web.WebAppParams

import app.resources.AndroidResources

import org.json.JSONException
import org.json.JSONObject

import ssoserver.RestWebAppSsoParamsMgr

import control.AppConfig
import utils.StringUtil
import utils.UrlParamUtil

import melneno.RestWebAppName

class FeedbackSubscription(
        key: BaseSubscription.SubscriptionKey,
        webAppInitData: WebAppParams
) : RestWebAppSubscription(key, webAppInitData) {

    /**
     * Only fragments implementing WebAppBottomSheetHost are dismissed; with another fragment type
     * or no activity callbacks, nothing happens.
     */
    private fun dismissBottomSheet() {
        val fragment = activityCallbacks()?.getFragment()
        if (fragment is WebDrivenFragment.WebAppBottomSheetHost) {
            fragment.dismissWebAppBottomSheet()
        }
    }

    fun handleUploadLogs(data: JSONObject) {
        // Missing keys fall back to no screenshot and empty text, so {"category":"Bug"} uploads
        // with the description "Bug: ".
        val addScreenshot = data.optBoolean("add_screenshot", false)
        val category = data.optString("category", "")
        val desc = data.optString("desc", "")

        postToActivity({ sendFeedback(this, addScreenshot, category, desc) })
    }

    override fun onAttach(activity: BaseActivity) {
        // Attaching to an activity closes any web app bottom sheet the current fragment is
        // hosting.
        dismissBottomSheet()
    }

    override fun handleAction(rawMessage: JSONObject, action: String): String? {
        // URL actions are checked first; every path returns null, so no reply string is produced.
        if (tryHandleUrl(action)) return null

        // Any action other than "upload_logs" is ignored.
        if (StringUtil.matches("upload_logs", action)) {
            handleUploadLogs(rawMessage)
        }
        return null
    }

    override fun loggerName(): String = "FeedbackWebAppSubscription"

    override fun createUrlLogic(): RestWebAppUrlLogic {
        // Without init data, an empty WebAppParams is used so the URL logic can still be built.
        var params = initData
        if (params == null) {
            logger().warning(".newLogicInstance no webapp init data. New one created")
            params = WebAppParams()
        }
        return FeedbackUrlLogic(params)
    }

    inner class FeedbackUrlLogic(webAppInitData: WebAppParams) : RestWebAppInitDataLogic(
            this@FeedbackSubscription, RestWebAppName.CES_and_RATING2, webAppInitData
    ) {
        override fun isSsoEnabled(): Boolean = true

        override fun isCloseOnBack(): Boolean = false

        override fun isLoadingOverlay(): Boolean = false

        override fun isRefreshable(): Boolean = false

        override fun isTradingAllowed(): Boolean = false

        override fun isConidRequired(): Boolean = true

        override fun useAllAccounts(): Boolean = false

        override fun isWidgetsAllowed(): Boolean = true

        override fun isOfflineMode(): Boolean = false

        override fun composeUrl(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val url = super.composeUrl(holder)

            // For example, a nightly build whose configured version is V sends
            // "Android/Nightly/V"; any other build sends "Android/Prod/V".
            UrlParamUtil.appendParam(url, "clientVersion", "Android/${if (AppBuild.isNightly()) "Nightly" else "Prod"}/${AppConfig.instance().version()}")

            UrlParamUtil.appendParam(url, "type", "general")

            // Values come from the outer subscription's init data through getInitDataOrDefault,
            // not from the params passed to this logic.
            val initData = this@FeedbackSubscription.getInitDataOrDefault()

            UrlParamUtil.appendParam(url, "srcProcess", initData.srcProcess)

            val auxData = initData.auxiliaryData
            // descriptionPrefix is added only when auxiliary data is present.
            if (auxData != null) {
                UrlParamUtil.appendParam(url, "descriptionPrefix", auxData)
            }

            return url
        }
    }

    /**
     * Holds the uploaded file name until opened with an activity; open casts that activity to
     * BaseActivity.
     */
    inner class LogUploadTask(val fileName: String) : ActivityBaseHolder.BaseOpenState() {

        override fun open(activity: Activity) {
            onLogUploaded(activity as BaseActivity)
        }

        fun onLogUploaded(activity: BaseActivity) {
            // Without a web session the message is skipped, but the snackbar is still shown.
            if (webSession() != null) {
                try {
                    // The reply reuses the "upload_logs" action name, with the file name under
                    // data.file_name.
                    val fileJson = JSONObject().put("file_name", fileName)
                    val message = JSONObject()
                            .put("action", "upload_logs")
                            .put("data", fileJson)
                    sendMessage(message)
                } catch (e: JSONException) {
                    logger().err(".onLogUploaded error occurred.", e)
                }
            }
            activity.showSnackBar(AndroidResources.getString(R.string.RESPONSE_SUBMITTED), null, null)
        }
    }

    companion object {

        /**
         * Does nothing when the subscription has no activity; on completion, the uploader's
         * callback hands the file name to submitLogFile.
         */
        fun sendFeedback(subscription: FeedbackSubscription, addScreenshot: Boolean, category: String, desc: String) {
            val activity = subscription.activity() as BaseActivity?
            activity?.let {
                Uploader.upload(it, false, addScreenshot, "$category: $desc", Uploader.LogType.FEEDBACK, {
                    fileName ->
                    subscription.submitLogFile(fileName)
                }, null)
            }
        }
    }

    fun submitLogFile(fileName: String) {
        LogUploadTask(fileName).execute()
    }

}
