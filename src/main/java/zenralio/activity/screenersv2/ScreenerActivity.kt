/*
 * Hosts the screener container fragment in a single-fragment activity and owns two toolbar
 * controls outside that fragment. The controls talk to a ToolbarViewModel taken from this
 * activity's ViewModelProvider. Anything else using the same activity-scoped provider gets the
 * same instance. Clicks on the action button and the clear icon are only forwarded to the model as
 * triggers. The model's state decides the button's visibility and text and the icon's visibility.
 * That state is applied only while the activity is at least STARTED.
 */
package zenralio.activity.screenersv2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R
import kotlinx.coroutines.launch
import screener.list.viewmodel.ToolbarViewModel

class ScreenerActivity : BaseSingleFragmentActivity<ScreenerContainerFragment>() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ScreenerActivity::class.java))
        }
    }

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    override fun supportsWideScreen(): Boolean {
        return true
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_screener
    }

    override fun createFragment(): ScreenerContainerFragment {
        return ScreenerContainerFragment.newInstance()
    }

    /**
     * The navigation icon acts as back navigation, since the nav menu is disabled for this screen.
     */
    override fun onNavMenuClick(view: View?) {
        onBackPressed()
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The container type is set before calling super so the base setup runs with the
        // coordinator layout choice.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateGuarded(savedInstanceState)

        // These lateinit fields are assigned only here, and reading them before this point throws
        // UninitializedPropertyAccessException.
        toolbarSharedViewModel = ViewModelProvider(this)[ToolbarViewModel::class.java]

        btnAction = contentView().findViewById(R.id.btnAction)
        btnAction.setOnClickListener { toolbarSharedViewModel.triggerActionButtonClicked() }

        btnClear = contentView().findViewById(R.id.imgBtnClear)
        btnClear.setOnClickListener { toolbarSharedViewModel.triggerActionIconClicked() }

        lifecycleScope.launch {
            // Collection is cancelled when the activity falls below STARTED and restarts on each
            // return, so hidden toolbar views are not updated while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect {
                    btnAction.isVisible = it.isActionButtonVisible
                    btnAction.text = it.actionButtonText
                    btnClear.isVisible = it.isActionIconVisible
                }
            }
        }
    }

    /**
     * Returns a view, over which SnackBar would be displayed.
     */
    override fun snackBarView(): ViewGroup? {
        // Returns null when there is no fragment or view yet, or when its view has no content id,
        // and then the base class view is used instead.
        val parentView = fragment()?.view?.findViewById<ViewGroup?>(R.id.content)
        if (parentView != null) {
            return parentView
        }
        return super.snackBarView()
    }

    private lateinit var toolbarSharedViewModel: ToolbarViewModel
    private lateinit var btnAction: Button
    private lateinit var btnClear: ImageView

}
