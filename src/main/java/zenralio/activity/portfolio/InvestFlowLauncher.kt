package zenralio.activity.portfolio

import androidx.fragment.app.FragmentActivity
import accountdialog.ActivityLauncher
import ssoserver.AppSection

/**
 * Starts the invest flow the invest web app asks for: the portal section (with the chosen model
 * among its parameters) opened signed in through SSO.
 */
object InvestFlowLauncher {
    @JvmStatic
    fun start(activity: FragmentActivity, section: AppSection): Boolean = ActivityLauncher.launch(activity, section)
}
