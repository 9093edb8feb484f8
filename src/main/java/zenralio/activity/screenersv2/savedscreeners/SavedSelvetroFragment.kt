/*
 * Shows the user's saved screeners as a list, drives its loading, failure and loaded views from
 * SavedSelvetroViewModel's uiState, and ties the shared toolbar's action button to the edit
 * screen. onCreateGuarded gets a fragment-scoped view model and an activity-scoped
 * ToolbarViewModel. onViewCreatedGuarded then builds the Binding, sends retry and pull-to-refresh
 * to loadSelvetro, and starts two collectors bound to the view lifecycle. Each uiState emission
 * reaches render, which switches views, submits items and may open the table screen. The Binding
 * exists only between onViewCreatedGuarded and onDestroyViewGuarded.
 */
package zenralio.activity.screenersv2.savedscreeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.AndroidResources
import zenralio.activity.base.BaseFragment
import zenralio.activity.screenersv2.savedscreeners.edit.SavedSelvetroEditActivity
import zenralio.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.RequestStateActionButtonBindParams
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.util.BaseUIUtil
import screenerlist.ScreenerState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import screener.list.viewmodel.ToolbarViewModel
import utils.RequestState

class SavedSelvetroFragment : BaseFragment<BaseSubscription>() {
    /**
     * Holds the adapter and views for one view lifecycle; a new instance is built on every
     * onViewCreatedGuarded call.
     */
    class Binding (
        val savedScreenerAdapter: SavedScreenerAdapter,
        val swipeRefreshLayout: SwipeRefreshLayout,
        val rvList: RecyclerView,
        val progressBar: ProgressBar,
        val failedStateHolder: RequestStateViewHolder
    )

    companion object {
        fun createFragment(): SavedSelvetroFragment {
            return SavedSelvetroFragment()
        }
    }

    private var _binding: Binding? = null

    /**
     * Throws if read before onViewCreatedGuarded or after onDestroyViewGuarded, so any late view
     * access fails at once instead of touching a destroyed view.
     */
    private val binding: Binding
        get() = _binding ?: throw IllegalStateException("Binding is not initialized in SavedSelvetroFragment")

    private lateinit var viewModel: SavedSelvetroViewModel
    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription {
        // Returns NULL_SUBSCRIPTION for every key and extra data.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[SavedSelvetroViewModel::class.java]
        // Scoped to the activity, so toolbar state set here is shared with the host activity and
        // any other fragment using the same activity.
        toolbarSharedViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved_selvetro, container, false)
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        // Drops view references, so the destroyed view hierarchy is not kept alive while the
        // fragment instance remains.
        _binding = null
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // The adapter gets the view model itself, so item actions can call it directly.
        val adapter = SavedScreenerAdapter(viewModel)
        _binding = Binding(
            savedScreenerAdapter = adapter,
            swipeRefreshLayout = view.requireViewById(R.id.swipeRefreshLayout),
            rvList = view.requireViewById(R.id.rvList),
            progressBar = view.requireViewById(R.id.progressBar),
            failedStateHolder = view.requireViewById<View>(R.id.failedStateHolder).let(::RequestStateViewHolder)
        )

        binding.run {
            rvList.adapter = savedScreenerAdapter
            // With no item animator, list changes from submitList show without change animations.
            rvList.itemAnimator = null
            failedStateHolder.bind(
                params = RequestStateViewHolderBindParams(
                    iconResId = BaseUIUtil.getThemeResourceId(requireContext(), R.attr.ic_search_refresh),
                    title = AndroidResources.getString(R.string.FAILED_TO_LOAD_MY_SELVETRO),
                    actionButtonBindParams = RequestStateActionButtonBindParams(
                        actionText = AndroidResources.getString(R.string.RETRY),
                        onActionButtonClicked = {
                            viewModel.loadSelvetro(isSilentRefresh = false)
                        }
                    )
                )
            )

            swipeRefreshLayout.setOnRefreshListener {
                viewModel.loadSelvetro(isSilentRefresh = false)
                // The pull spinner is cleared at once; progress during the reload is shown by
                // progressBar when render receives Ongoing.
                swipeRefreshLayout.isRefreshing = false
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on each return, so
            // render never runs against a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest {
                    render(it)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // This block reruns on every resume, so the toolbar setup and a silent reload repeat
            // each time. For example, returning from the edit activity reloads the list.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                toolbarSharedViewModel.setActionIconVisible(false)
                toolbarSharedViewModel.setActionButtonVisible(true)
                toolbarSharedViewModel.setActionButtonText(AndroidResources.getString(R.string.EDIT))

                viewModel.loadSelvetro(isSilentRefresh = true)

                toolbarSharedViewModel.state.collectLatest {
                    // The event is cleared before the launch, so a later emission that still
                    // carries it cannot open the edit screen a second time.
                    if (it.actionButtonClickedEvent != null) {
                        // Event is consumed
                        toolbarSharedViewModel.clearActionButtonClickedEvent()
                        // Handle the event to launch SavedSelvetroEditActivity
                        SavedSelvetroEditActivity.launch(requireActivity())
                    }
                }
            }
        }
    }

    private fun render(state: ScreenerState) {
        state.tableData?.let {
            // Every render with non-null tableData launches the table screen, so the view model is
            // told via clearStatus before the launch.
            viewModel.clearStatus()

            SavedScreenerTableActivity.launch(
                context = requireContext(),
                savedScreenerId = it.tableId,
                savedScreenerName = it.tableName
            )
        }

        // Only one state is visible at a time: Ongoing shows only progressBar, Failed shows only
        // the failure holder, and Finished shows the refresh layout and list.
        binding.run {
            swipeRefreshLayout.visibility =
                if (state.requestState == RequestState.Finished) View.VISIBLE else View.GONE
            rvList.visibility = if (state.requestState == RequestState.Finished) View.VISIBLE else View.GONE
            progressBar.visibility =
                if (state.requestState == RequestState.Ongoing) View.VISIBLE else View.GONE
            failedStateHolder.setVisible(state.requestState == RequestState.Failed)
        }

        // Items are submitted on every render whatever the request state. The commit callback may
        // run after the view is destroyed, so it reads _binding with safe calls, because binding
        // would throw there.
        binding.savedScreenerAdapter.submitList(state.items) {
            // Scroll to the top only after the list is committed
            if (state.scrollToTop != null) {
                viewModel.clearError()

                (_binding?.rvList?.layoutManager as? LinearLayoutManager)?.scrollToPosition(0)
            }
        }
    }
}
