/*
 * Hosts the edit fragment in a single-fragment activity with a custom title bar. The title bar's
 * done button is forwarded to an activity-scoped ToolbarViewModel, so any component sharing that
 * instance can react to the press.
 */
package zenralio.activity.screenersv2.savedscreeners.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R
import screener.list.viewmodel.ToolbarViewModel

class SavedSelvetroEditActivity : BaseSingleFragmentActivity<SavedSelvetroEditFragment>() {

    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    companion object {
        const val PARAMS = "PARAMS"

        /**
         * Starts the screen with a bare intent that carries no extras.
         */
        fun launch(activity: Activity) {
            activity.startActivity(
                Intent(activity, SavedSelvetroEditActivity::class.java)
            )
        }
    }

    override fun createFragment(): SavedSelvetroEditFragment {
        return SavedSelvetroEditFragment.newInstance()
    }

    override fun customTitleLayoutId() = R.layout.window_title_saved_screener_edit

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The container type is set before the base setup in super runs.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateGuarded(savedInstanceState)
        // Scoped to this activity, so a fragment requesting ToolbarViewModel from the activity
        // gets this same instance, which survives configuration changes.
        toolbarSharedViewModel = ViewModelProvider(this)[ToolbarViewModel::class.java]

        // requireViewById throws rather than returning null if the content view has no view with
        // this id.
        contentView().requireViewById<View>(R.id.btnDone).setOnClickListener {
            toolbarSharedViewModel.triggerActionButtonClicked()
        }
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun onNavMenuClick(view: View) {
        // Back button handling
        onBackPressed()
    }

    override fun supportsTooltips() = true

    override fun supportsWideScreen() = true

    override fun supportsTheming() = true

    override fun enableImpactTradeLaunchpad() = false
}
