/*
 * Shows one saved screener's results as a table with a frozen-column header and passes the user's
 * actions to a ScreenerListViewModel. The base fragment's subscription supplies that model under a
 * key built from the screener id. While the view is started, one collector renders each
 * SavedScreenerTableViewState and another turns the shared toolbar's button and icon events into
 * save and refresh-details calls. render() builds the table the first time column widths arrive
 * and again whenever they change, calls a clear method on the view model for each one-shot event
 * before acting on it, then sets visibility by request state. Results come back from the modify
 * activity through an activity-result launcher and from the delete dialog through a fragment
 * result listener.
 */
package zenralio.activity.screenersv2.savedscreeners.table

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.contracts2.ContractOpener
import app.resources.AndroidResources
import calraria.CalraRiaFragmentLogic
import calraria.ColumnWidthData
import calraria.FrozenColumnShadowDecoration
import contract.ContractDetailsBuilder
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import screener.list.viewmodel.SavedScreenerTableViewState
import screener.list.viewmodel.ScreenerListViewModel
import screener.list.viewmodel.ToolbarViewModel
import utils.RequestState
import utils.ViewInflater
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams
import viewport.ViewPortTrackerOnScrollListener
import zenralio.activity.base.BaseFragment
import zenralio.activity.screenersv2.list.ScreenerListAdapter
import zenralio.activity.screenersv2.savedscreeners.modify.ModifyScreenerActivity
import zenralio.activity.screenersv2.savedscreeners.modify.ModifyScreenerFragment
import zenralio.shared.util.ResultCodes
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.ui.calraria.TableContainerLayoutManager
import zenralio.shared.ui.calraria.TableRowLayoutManager
import zenralio.shared.ui.calraria.celladapter.CellAdapter
import zenralio.shared.util.BaseUIUtil

/**
 * The result table of one saved screener: its rows, header, result count and time, the Modify
 * button and the delete icon of the title bar. The screener's id and name come in the
 * SAVED_SCREENER_TABLE_PARAMS bundle of the arguments.
 */
class SavedScreenerTableFragment : BaseFragment<ScreenerListViewModel>() {

    companion object {
        /**
         * One tag both shows the delete dialog and keys its result listener on
         * childFragmentManager, so the two must match.
         */
        private const val DELETE_WARNING_TAG = "SAVED_SCREENER_DELETE_WARNING_TAG"

        /**
         * The extras become the arguments as given; params() expects a nested bundle under
         * SAVED_SCREENER_TABLE_PARAMS.
         */
        fun newInstance(extras: Bundle?): SavedScreenerTableFragment =
            SavedScreenerTableFragment().apply { arguments = extras }
    }

    /**
     * Scoped to the activity, so the title bar and this fragment share it; it is set in
     * onCreateGuarded.
     */
    private lateinit var toolbarSharedViewModel: ToolbarViewModel
    /**
     * Null until the first column widths arrive, and replaced whenever they change.
     */
    private var calraRiaFragmentLogic: CalraRiaFragmentLogic? = null
    private var rowAdapter: ScreenerListAdapter? = null
    private var headerAdapter: CellAdapter? = null
    /**
     * Kept so a table rebuild removes the old listener before adding a new one; otherwise each
     * rebuild would add another.
     */
    private var viewPortScrollListener: ViewPortTrackerOnScrollListener? = null
    /**
     * Kept for the same reason as the scroll listener, so decorations do not stack on the header.
     */
    private var shadowDecoration: FrozenColumnShadowDecoration? = null

    private lateinit var rvList: RecyclerView
    private lateinit var rvHeader: RecyclerView
    private lateinit var tvResultCount: TextView
    private lateinit var tvGeneratedTimeStamp: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyStateAndProgressBarContainer: ViewGroup
    private lateinit var requestStateViewHolder: RequestStateViewHolder

    /** A saved modify returns ResultCodes.SCREENER_SAVED with the screener's new name. */
    private val modifyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == ResultCodes.SCREENER_SAVED) {
            // Other result codes, or a missing name extra, leave the view model untouched.
            result.data?.getStringExtra(ModifyScreenerFragment.UPDATED_SCREENER_NAME_KEY)?.let {
                getOrCreateSubscription().onScreenerUpdated(it)
            }
        }
    }

    /**
     * Throws when the nested bundle is missing, so creating the subscription fails at once.
     */
    private fun params(): Bundle =
        arguments?.getBundle(SavedScreenerTableActivity.SAVED_SCREENER_TABLE_PARAMS)
            ?: throw IllegalArgumentException("Saved screener params must be provided")

    override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey {
        val id = params().getString(SavedScreenerTableActivity.SAVED_SCREENER_ID_PARAM_KEY)
        // The id is part of the key, so each screener gets its own view model; a missing id
        // appends the text "null".
        return BaseSubscription.SubscriptionKey(SavedScreenerTableFragment::class.java.name + id)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): ScreenerListViewModel {
        val params = params()
        // The id must be present, because !! throws otherwise; a missing name becomes an empty
        // string.
        return ScreenerListViewModel(
            key,
            params.getString(SavedScreenerTableActivity.SAVED_SCREENER_ID_PARAM_KEY)!!,
            params.getString(SavedScreenerTableActivity.SAVED_SCREENER_NAME_PARAM_KEY) ?: ""
        )
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        toolbarSharedViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_saved_screener_table, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        rvList = view.findViewById(R.id.rvList)
        rvHeader = view.findViewById(R.id.rvHeader)
        tvResultCount = view.findViewById(R.id.tvResultCount)
        tvGeneratedTimeStamp = view.findViewById(R.id.tvGeneratedTimeStamp)
        progressBar = view.findViewById(R.id.progressBar)
        emptyStateAndProgressBarContainer = view.findViewById(R.id.emptyStateAndProgressBarContainer)
        requestStateViewHolder = RequestStateViewHolder(view.findViewById(R.id.requestStateViewHolder))

        // Only an OK result triggers refreshDetails(false); any other result code is ignored.
        childFragmentManager.setFragmentResultListener(DELETE_WARNING_TAG, this) { _, result ->
            if (result.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == TwsDialogFragment.RESULT_CODE_OK) {
                getOrCreateSubscription().refreshDetails(false)
            }
        }

        // repeatOnLifecycle starts collecting each time the view reaches STARTED and cancels below
        // it; collectLatest drops a render in progress when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getOrCreateSubscription().uiState.collectLatest { render(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collectLatest { state ->
                    state.actionButtonClickedEvent?.let {
                        // Each toolbar event is cleared before it is acted on, so a restarted
                        // collector does not run it again: the button saves the screener and the
                        // icon calls refreshDetails(true).
                        toolbarSharedViewModel.clearActionButtonClickedEvent()
                        getOrCreateSubscription().saveScreener()
                    }
                    state.actionIconClickedEvent?.let {
                        toolbarSharedViewModel.clearActionIconClickedEvent()
                        getOrCreateSubscription().refreshDetails(true)
                    }
                }
            }
        }
    }

    private fun initList(columnWidthData: ColumnWidthData) {
        // The fragment arguments go in here, and onSaveInstanceGuarded has saveState() write to
        // the same bundle.
        val logic = CalraRiaFragmentLogic(rvList, rvHeader, BaseUIUtil.getScreenWidth(activity), columnWidthData, arguments)
        calraRiaFragmentLogic = logic
        rowAdapter = ScreenerListAdapter(logic, getOrCreateSubscription())
        rvList.itemAnimator = null
        rvList.adapter = rowAdapter
        rvList.layoutManager = TableContainerLayoutManager(logic, requireContext())
        // The table can be rebuilt many times, so the previous listener is removed first.
        viewPortScrollListener?.let { rvList.removeOnScrollListener(it) }
        val scrollListener = ViewPortTrackerOnScrollListener(getOrCreateSubscription(), logger())
        viewPortScrollListener = scrollListener
        rvList.addOnScrollListener(scrollListener)
        headerAdapter = CellAdapter(getOrCreateSubscription(), requireContext())
        rvHeader.itemAnimator = null
        rvHeader.layoutManager = TableRowLayoutManager(logic)
        rvHeader.adapter = headerAdapter
        ViewInflater.applyHeaderStyle(rvHeader)
        shadowDecoration?.let { rvHeader.removeItemDecoration(it) }
        val decoration = FrozenColumnShadowDecoration(logic, rvHeader.context)
        shadowDecoration = decoration
        rvHeader.addItemDecoration(decoration)
    }

    private fun render(state: SavedScreenerTableViewState) {
        val vm = getOrCreateSubscription()
        toolbarSharedViewModel.setTitleText(state.title)
        toolbarSharedViewModel.setActionButtonVisible(state.showModifyButton)

        // initList runs only when there is no logic yet or the widths differ, since it replaces
        // the adapters and layout managers. While widths are null the table stays unbuilt and the
        // pinned-column call does nothing.
        state.columnWidthData?.let {
            if (calraRiaFragmentLogic?.columnWidthData() != it) initList(it)
        }
        calraRiaFragmentLogic?.setPinnedColumnCount(state.pinnedColumnCount)
        // Each event below first calls a clear method on the view model, then acts.
        state.scrollToBeginningEvent?.let {
            vm.clearSelection()
            calraRiaFragmentLogic?.scrollToBeginning()
        }
        state.openContractDetailsEvent?.let { event ->
            vm.clearToast()
            ContractOpener().handleContractRequest(event.mdRequestHourglassState, requireActivity(),
                ContractDetailsBuilder.ContractDetailsRequest(event.record.getContractId()).setSymbol(event.record.symbol()), null, false, false)
        }
        state.displayToastEvent?.let { event ->
            vm.clearDialog()
            Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
        }
        state.openModifyScreenerScreenEvent?.let {
            vm.clearLoading()
            // The launcher above receives the saved name when the modify screen returns.
            ModifyScreenerActivity.launch(requireActivity(), modifyLauncher, it.params)
        }
        state.showDeleteScreenerWarningDialogEvent?.let {
            vm.clearAlert()
            TwsDialogFragment.tryShow(childFragmentManager, TwsDialogFragmentParams.createDeleteScreenerWarning(state.title), DELETE_WARNING_TAG)
        }
        state.deleteRequestStateChangedEvent?.let { event ->
            vm.clearSortSelection()
            // Only a Finished delete closes the activity; any other state just clears the event.
            if (event.requestState == RequestState.Finished) {
                activity?.finish()
            }
        }
        state.savingNewColumnSortRequestStateChangedEvent?.let { vm.clearNavigationTarget() }
        state.columnSortChangedEvent?.let { vm.clearDetailsError() }

        // Queued counts as loading. Finished with rows shows the table, count and timestamp and
        // hides the container. Finished without rows shows the default empty holder, and Failed
        // shows the holder with a retry that calls reload().
        val isLoading = state.requestState == RequestState.Ongoing || state.requestState == RequestState.Queued
        val isError = state.requestState == RequestState.Failed
        val isLoaded = state.requestState == RequestState.Finished && !state.rowsEmpty
        rvList.visibility = if (isLoaded) View.VISIBLE else View.GONE
        rvHeader.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvResultCount.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvResultCount.text = state.resultCountString
        tvGeneratedTimeStamp.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvGeneratedTimeStamp.text = state.generatedTimeStampString
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        emptyStateAndProgressBarContainer.visibility = if (isLoaded) View.GONE else View.VISIBLE
        when {
            isError -> {
                requestStateViewHolder.setVisible(true)
                requestStateViewHolder.bind(RequestStateViewHolderBindParams.createWithAction(requireContext()) { vm.reload() })
            }
            state.requestState == RequestState.Finished && state.rowsEmpty -> {
                requestStateViewHolder.setVisible(true)
                requestStateViewHolder.bind(RequestStateViewHolderBindParams.createDefault(requireContext()))
            }
            else -> requestStateViewHolder.setVisible(false)
        }
        // When not loaded, both adapters are emptied with null, so stale rows do not show when the
        // table returns.
        if (isLoaded) {
            rowAdapter?.submitList(state.tableRowList)
            headerAdapter?.submitList(state.headerList)
        } else {
            rowAdapter?.submitList(null)
            headerAdapter?.submitList(null)
        }
    }

    override fun onSaveInstanceGuarded(outState: Bundle) {
        super.onSaveInstanceGuarded(outState)
        // Table state is written into the arguments bundle, which the fragment keeps across
        // recreation.
        calraRiaFragmentLogic?.saveState(arguments)
    }
}
