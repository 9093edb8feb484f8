/*
 * Hosts one SavedScreenerTableFragment, built from this activity's intent extras, beneath a custom
 * title bar. The title bar talks to the content only through an activity-scoped ToolbarViewModel.
 * Taps on the modify button and the delete icon are forwarded to that view model as triggers. Its
 * state is collected while the activity is at least STARTED, and each emission sets the modify
 * button's visibility and the title text.
 */
package zenralio.activity.screenersv2.savedscreeners.table

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R
import kotlinx.coroutines.launch
import screener.list.viewmodel.ToolbarViewModel

class SavedScreenerTableActivity : BaseSingleFragmentActivity<SavedScreenerTableFragment>() {
    companion object {
        /**
         * Extra key under which launch() stores a nested bundle holding the screener id and name.
         */
        const val SAVED_SCREENER_TABLE_PARAMS = "SAVED_SCREENER_TABLE_PARAMS"
        const val SAVED_SCREENER_ID_PARAM_KEY = "SAVED_SCREENER_ID_PARAM_KEY"
        const val SAVED_SCREENER_NAME_PARAM_KEY = "SAVED_SCREENER_NAME_PARAM_KEY"
        /**
         * Callers pass both values here. They end up inside the nested bundle, not as top-level
         * intent extras.
         */
        fun launch(context: Context, savedScreenerId: String, savedScreenerName: String) {
            context.startActivity(
                Intent(
                    context,
                    SavedScreenerTableActivity::class.java
                ).apply {
                    // The screener parameters travel as a single bundle extra
                    putExtra(
                        SAVED_SCREENER_TABLE_PARAMS, bundleOf(
                            SAVED_SCREENER_ID_PARAM_KEY to savedScreenerId,
                            SAVED_SCREENER_NAME_PARAM_KEY to savedScreenerName
                        )
                    )
                }
            )
        }
    }

    /**
     * The whole extras bundle is handed over, so the fragment must look up
     * SAVED_SCREENER_TABLE_PARAMS itself to reach the id and name.
     */
    override fun createFragment() =
        SavedScreenerTableFragment.newInstance(intent.extras)

    override fun enableImpactTradeLaunchpad() = false

    override fun allowShowNavMenu() = false

    override fun supportsTheming() = true

    override fun supportsWideScreen() = true

    override fun customTitleLayoutId() = R.layout.window_title_saved_screener_table

    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Assigned before the super call so the value is already set while the base class's
        // onCreateGuarded runs.
        rootContainerType = BaseActivity.ContainerType.COORDINATOR_LAYOUT
        super.onCreateGuarded(savedInstanceState)

        // Scoped to this activity, so any fragment that asks its activity's provider for
        // ToolbarViewModel gets this same instance.
        toolbarSharedViewModel = ViewModelProvider(this).get(
            ToolbarViewModel::class.java
        )

        // requireViewById throws if the custom title layout lacks any of these ids.
        val modifyActionButton = contentView().requireViewById<View>(R.id.btnModify)
        val deleteActionIcon = contentView().requireViewById<View>(R.id.ivDelete)

        val tvTitle = contentView().requireViewById<TextView>(R.id.tvTitle)

        modifyActionButton.setOnClickListener {
            toolbarSharedViewModel.triggerActionButtonClicked()
        }

        deleteActionIcon.setOnClickListener {
            toolbarSharedViewModel.triggerActionIconClicked()
        }

        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarted on each
            // return to STARTED, so views are not touched while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect { state ->
                    modifyActionButton.visibility = if (state.isActionButtonVisible) View.VISIBLE else View.GONE
                    tvTitle.text = state.titleText
                }
            }
        }
    }

    override fun onNavMenuClick(navMenuItem: View) {
        // The nav menu control acts as a plain back action here.
        onBackPressed()
    }
}
