/*
 * Hosts ModifyScreenerFragment as a single-fragment screen, started for a result with
 * ModifyScreenerParams in its extras. The activity owns the Save button in the custom title bar
 * and a ToolbarViewModel. A Save click is routed through a hidden focus view before the view model
 * is told. The button's visibility follows the view model's state while the activity is started.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R
import modifyscreener.ModifyScreenerParams
import screener.list.viewmodel.ToolbarViewModel
import kotlinx.coroutines.launch

class ModifyScreenerActivity : BaseSingleFragmentActivity<ModifyScreenerFragment>() {
    companion object {
        const val PARAMS = "PARAMS"

        /**
         * Callers receive the outcome through the launcher they registered, not through this
         * method.
         */
        fun launch(
            context: Context,
            launcher: ActivityResultLauncher<Intent>,
            modifyScreenerParams: ModifyScreenerParams
        ) {
            val intent = Intent(context, ModifyScreenerActivity::class.java)
            intent.putExtra(PARAMS, modifyScreenerParams)
            launcher.launch(intent)
        }
    }

    // Initialized in onCreateGuarded
    lateinit var toolbarSharedViewModel: ToolbarViewModel

    override fun createFragment(): ModifyScreenerFragment {
        // The whole extras bundle, including PARAMS, is passed on to the fragment.
        return ModifyScreenerFragment.newInstance(intent.extras)
    }

    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_modify_screener;
    }

    /**
     * The nav menu is hidden, and a click on the nav button acts as Back.
     */
    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun onNavMenuClick(view: View?) {
        onBackPressed()
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The container type is set before super so the base setup builds the coordinator-layout
        // root.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateGuarded(savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this activity, so the same instance
        // survives configuration changes.
        toolbarSharedViewModel = ViewModelProvider(this).get(ToolbarViewModel::class.java)

        // requireViewById throws if btnSave is missing from the content view, and findViewById
        // returns null instead.
        val actionButton = contentView().requireViewById<View>(R.id.btnSave)
        val hiddenFocusRequester = contentView().findViewById<View>(R.id.hiddenFocusRequester)
        // Moving focus to the hidden view first makes whichever view held focus lose it before the
        // action fires.
        actionButton.setOnClickListener {
            // Move focus to the hidden view before notifying the view model
            if (hiddenFocusRequester.hasFocus()) {
                // Focus is already on the hidden view, trigger the action right away
                 toolbarSharedViewModel.triggerActionButtonClicked()
            } else {
                // Focus is elsewhere: trigger the action once the hidden view's focus changes
                hiddenFocusRequester.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                    // One-shot listener: clear it, then trigger the action
                     hiddenFocusRequester.onFocusChangeListener = null
                     toolbarSharedViewModel.triggerActionButtonClicked()
                }
                // Request focus for our hidden view, which will trigger the listener above
                hiddenFocusRequester.requestFocus()
            }
        }
        // repeatOnLifecycle collects only while the activity is at least STARTED, and cancels and
        // restarts collection on stop and start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect(
                    VisibilityCollector(actionButton)
                )
            }
        }
    }

    /**
     * Base activity feature switches: the launchpad is off; theming, wide screen and tooltips are
     * on.
     */
    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }
    override fun supportsTheming(): Boolean {
        return true
    }
    override fun supportsWideScreen(): Boolean {
        return true
    }
    override fun supportsTooltips(): Boolean {
        return true
    }
}
