/*
 * Hosts a Gen2WebViewFragment and adjusts the shared REST web-app activity for the
 * email-verification startup mode. While that mode is active, the toolbar's done button closes the
 * activity, a sign-up title layout replaces the standard one, the standard title setup is skipped
 * and the feedback button is hidden. On resume, the activity closes at once if the fragment's SSO
 * action is email verification and verification is active. After finishing, it may reset the app
 * startup mode, and that choice depends on both the mode and the fragment.
 */
package zenralio.activity.melneno.restapiwebapp.am

import android.app.Dialog
import android.os.Bundle
import android.view.View
import accountdialog.ActivityLauncher
import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.app.R
import zenralio.shared.activity.configmenu.PageConfigContext
import zenralio.shared.app.AppStartupParamsMgr
import zenralio.shared.ui.TwsToolbar
import control.FeatureFlags
import ssoserver.AppSection

open class Gen2WebViewActivity: RestWebAppActivity<Gen2WebViewFragment>() {

    override fun createFragment(): Gen2WebViewFragment  =
            Gen2WebViewFragment().apply {
                 // The fragment receives the launching intent's extras unchanged as its arguments.
                 arguments = intent.extras
           }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        if (AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            // The done button is looked up in the toolbar; a missing toolbar or button just leaves
            // no listener.
            val btn = getTwsToolbar()?.findViewById<View?>(R.id.done)
            btn?.setOnClickListener {
                finishWebAppActivity()
            }
        }
        Gen2WebViewFragmentContainer.onActivityCreated()
    }

    override fun onResumeGuarded() {
        val action = ssoAction()
        // Both checks must hold. When they do, the base resume handling is skipped entirely and
        // the activity closes instead.
        if (AppSection.isEmailVerification(action) && AppStartupParamsMgr.instance().isEmailVerificationActive()) {
            logger().warning("onResumeGuarded: finishing activity in Impact Email Verification mode with $action")
            finishWebAppActivity()
        }  else {
            // common handling
            super.onResumeGuarded()
        }
    }

    override fun setupTitle() {
        if (!AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            super.setupTitle()
        }
    }

    override fun customTitleLayoutId(): Int {
        if (AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            return R.layout.window_title_impact_signup
        }
        return R.layout.window_title_nofyi_back_3dot
    }

    /**
     * Toasts are allowed only when there is no SSO action, which also covers a missing fragment or
     * missing init data.
     */
    override fun allowAsyncToast() = !(ssoAction() != null)

    override fun allowAsyncDialogRecreate() = false
    override fun allowShowNavMenu() = super.allowShowNavMenu() && !FeatureFlags.isNavMenuSuppressed()
    override fun enableImpactTradeLaunchpad() = false
    override fun showFeedbackButton() =
        !AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) &&
            super.showFeedbackButton()


    override fun titleImageForLeaf(): TwsToolbar.NavDefaultDrawable = TwsToolbar.NavDefaultDrawable.CLOSE
    override fun finish() {
        super.finish()
        // onFinish runs after the base finish, and subclasses may override it.
        onFinish()
    }

    open fun onFinish() {
        val appStartupMode = AppStartupParamsMgr.startupMode()
        // A reset needs a current startup mode that asks for one and a fragment that agrees; a
        // null fragment counts as not agreeing.
        if (appStartupMode != null && appStartupMode.resetOnCommonWebappContainerClose()) {
            val container = fragment()
            val resetEmailVerificationMode = container?.resetEmailVerificationMode() == true
            if (resetEmailVerificationMode) {
                AppStartupParamsMgr.resetStartupMode()
            }
        }
    }
    override fun dismissPageConfigurationDialog() {
        super.dismissPageConfigurationDialog()
    }
    override fun configItemsList(): MutableList<PageConfigContext> = fragment()?.configItemsList()?: mutableListOf()
    private fun ssoAction() = fragment()?.webAppInitData()?.ssoAction

    override fun onCreateDialog(dialogId: Int, data: Bundle?): Dialog? =
            when (dialogId) {
                // Dialog id 48 builds a launcher dialog whose callback closes the web-app
                // activity; every other id falls through to the base class.
                48 -> {
                    ActivityLauncher.createDialog(this
                    ) { finishWebAppActivity() }
                }
                else -> super.onCreateDialog(dialogId, data)
            }


}
